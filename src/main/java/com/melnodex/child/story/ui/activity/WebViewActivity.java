/*
 * Shows the page from the intent's adUrl extra in a WebView under a title taken from adTitle, with
 * a fixed fallback title when that is empty. Links with http or https load in the same WebView,
 * while other schemes go to the system as ACTION_VIEW intents. Back steps through page history
 * before finishing with a slide transition, and the title-bar button finishes the same way.
 */
package com.melnodex.child.story.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import base.core.lib.util.StringUtils;

import com.melnodex.child.story.R;
import com.melnodex.ui.widget.DuoImageView;

public class WebViewActivity extends Activity {

    private WebView webView;
    final Activity activity = this;

    private void finishWithAnimation() {
        finish();
        // Called right after finish to set the exit animation: the next screen slides in from the
        // left while this one slides out to the right.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All window features are requested before setContentView, which they must precede.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_webview);

        TextView tvTitle = (TextView) findViewById(R.id.tv_fragment_title);
        DuoImageView btnLeft = (DuoImageView) findViewById(R.id.iv_left_btn);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });

        Intent intent = getIntent();
        String url = intent.getStringExtra("adUrl");
        String title = intent.getStringExtra("adTitle");
        // If the layout has no title view, the title extra is not used.
        if (tvTitle != null) {
            if (StringUtils.isEmpty(title)) {
                title = "宝宝商城";
            }
            tvTitle.setText(title);
        }

        webView = (WebView) findViewById(R.id.webview_window);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are on; file access, file-URL access from pages and password
        // saving are turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setSavePassword(false);

        // On API levels below 19, removes these three named JavaScript interfaces from the
        // WebView.
        if(Build.VERSION.SDK_INT < 19) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }



        webView.requestFocus(View.FOCUS_DOWN);
        // Requests focus on touch down or up so the WebView holds focus for input in the page;
        // returning false lets the WebView still handle the touch itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN
                        || action == MotionEvent.ACTION_UP) {
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                }
                return false;
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true in every case means the WebView never navigates on its own, so
                // http and https are loaded here explicitly.
                if( url.startsWith("http:") || url.startsWith("https:") ) {
                    view.loadUrl(url);

                } else {
                    try {
                        // 非 http(s) 链接交给系统处理
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // If no app handles the scheme, startActivity throws and the link is
                        // dropped without notice.
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }

                return true;

            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // The back key is always consumed: history first, then finishing with the slide
            // animation.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finishWithAnimation();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
