/*
 * Shows one web page inside LoadableFragment's loading, content and failed states.
 * createContentView2 inflates the layout once, keeps it in rootView2 and runs initWebView on it.
 * initWebView sets up the WebView, the back key and a first client that tracks page state. It then
 * replaces that client with a second one that only follows http-prefixed links and leaves state
 * alone. onCreate fixes url, which the initial load and onRetry both use. The left button steps
 * back through web history before falling back to the base behaviour.
 */
package com.melnodex.child.story.ui.frg;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.child.story.R;

import base.core.lib.util.StringUtils;

/**
 * 网页Fragment
 */

public class WebViewFrg extends LoadableFragment {
    private WebView webView;
    private String url;
    private View rootView2;

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(View fragView) {
        webView = (WebView) fragView.findViewById(R.id.tao_web);

        webView.setWebViewClient(new WebViewClient() {

            /**
             * 页面加载完成回调
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                setState(STATE_CONTENT);
            }

            /**
             * 页面加载开始回调
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Only the fragment's own url sets the loading state, so redirects and other links
                // leave it alone.
                if (WebViewFrg.this.url.equals(url)) {
                    setState(STATE_LOADING);
                }
            }

            /**
             * web 错误回调
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (WebViewFrg.this.url.equals(failingUrl)) {
                    setState(STATE_FAILED);
                }
            }

            /**
             * 拦截url
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 页面跳转处理
                view.loadUrl(url);
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient());

        // webview设置
        final WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        // Mixed-content mode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 on, HTTP subresources on HTTPS pages are blocked.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setAllowFileAccess(false);
        // 禁止file scheme跨源访问
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setSavePassword(false);
        // Below API 19, three named JavaScript interfaces are removed from the WebView.
        if (Build.VERSION.SDK_INT < 19) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        // The content state is shown at once, before loadUrl is called.
        setState(STATE_CONTENT);

        // Back is consumed only when the page has history. Returning false hands it on to normal
        // back handling.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // 替换上面的WebViewClient，只加载http链接
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Null, empty or whitespace-only links are swallowed, since returning true stops
                // the WebView from loading them.
                if (StringUtils.isEmpty(url)) {
                    return true;
                }
                String lcUrl = url.trim();
                if (StringUtils.isEmpty(lcUrl)) {
                    return true;
                }
                // The prefix check passes both http and https. Any other scheme is dropped. The
                // check runs on the trimmed string, but the untrimmed url is what gets loaded.
                if (lcUrl.startsWith("http")) {
                    view.loadUrl(url);
                }
                return true;
            }

            // This empty method and the empty error handler below mean finishing or failing a page
            // no longer changes the state.
            public void onPageFinished(WebView view, String url) {
            }

            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }
        });

        webView.loadUrl(url);
    }

    @Override
    protected String getTitle() {
        // With no bean, a fixed title is used.
        if (bean == null)
            return "淘多多";
        else
            return bean.mName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty bean address falls back to the fixed default, so url is never empty
        // afterwards.
        if (bean != null)
            url = bean.mWebUrl;

        if (StringUtils.isEmpty(url))
            url = "http://temai.taobao.com/?pid=YOUR_TAOBAO_PID";
    }

    @Override
    protected void initRightButton() {
        rightButton.setStatusImage("icon_close");
        rightButton.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onLeftButtonClick() {
        if(webView != null && webView.canGoBack()){
            webView.goBack();
            return;
        }
        super.onLeftButtonClick();
    }

    @Override
    protected void onRightButtonClick() {
        // Close uses the base left-button behaviour directly and skips the history step of
        // onLeftButtonClick.
        super.onLeftButtonClick();
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        // The view is built only once and reused on later calls. It is detached from any old
        // parent first, because a view with a parent cannot be added again.
        if (rootView2 == null) {
            rootView2 = getInflater().inflate(R.layout.fragment_tao, container, false);
            initWebView(rootView2);
        }
        ViewGroup parent = (ViewGroup) rootView2.getParent();
        if (parent != null)
            parent.removeView(rootView2);
        return rootView2;
    }

    @Override
    protected void onRetry() {
        // retryRequested is cleared before the fixed url is reloaded.
        retryRequested = false;
        webView.loadUrl(url);
    }
}
