/*
 * Plays a video by loading its page in an embedded WebView, presented through the IVideoPlayer
 * interface. attachActivity must come first: it casts the activity to VideoHost, binds this player
 * to get a VideoController, and builds the WebView and a bottom tip banner; until then play does
 * nothing. play loads the URL and shows the banner, and a Handler message hides it ten seconds
 * later. Each finished page reports PLAYING to the controller, while the transport methods are
 * empty or return fixed values, so playback control stays inside the web page.
 */
package com.melnodex.child.story.thirdparty.iqiyi;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.media.state.PlayStatus;
import com.melnodex.child.story.ui.view.video.IVideoPlayer;
import com.melnodex.child.story.ui.view.video.VideoController;
import com.melnodex.child.story.ui.view.video.VideoHost;

import base.core.util.lang.StringUtil;

public class DuoIqiyiPlayer extends RelativeLayout implements IVideoPlayer{

	private WebView webView;
	private TextView tipView;
	private VideoController controller;
	private boolean playing = false;
	private static final int MSG_HIDE_TIP = 1;
	private static final String TAG = "DuoIqiyiPlayer";
	/**
	 * Bound to the thread that creates the view; its one handled message hides the tip banner.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_TIP:
				if (tipView != null) {
					tipView.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}
	};
	private VideoHost videoHost;
	private Activity activity;

	public DuoIqiyiPlayer(final Context context) {
		super(context);
	}

	/**
	 * Runs only when this object is registered as an observer of a Lifecycle, and frees the
	 * WebView's resources.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	private void destroy() {
		if (webView != null) {
			webView.destroy();
		}
	}

	private void showTip() {
		if (tipView != null) {
			tipView.setVisibility(View.VISIBLE);
			// Earlier hide messages stay queued, so the banner goes away ten seconds after the
			// oldest pending call.
			handler.sendEmptyMessageDelayed(MSG_HIDE_TIP, 10000);
		}
	}

	@Override
	public boolean isPlaying() {
		return playing;
	}

	@Override
	public void onPagePause() {
		if (webView != null)
			webView.onPause();
	}

	@Override
	public void onPageResume() {
		if (webView != null) {
			webView.onResume();
		}
	}

	public void attachActivity(Activity activity) {
		this.activity = activity;
		// Throws ClassCastException unless the activity implements VideoHost. The controller
		// returned here is used by the page callbacks below, so it must be set before any page
		// loads.
		videoHost = (VideoHost) activity;
		controller = videoHost.bindPlayer(this, SourceType.Iqiyi);
		webView = new WebView(activity);
		RelativeLayout.LayoutParams  params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(webView, params);
		tipView = new TextView(activity);
		// Semi-transparent black background behind green text.
		tipView.setBackgroundColor(Color.parseColor("#88000000"));
		tipView.setTextColor(Color.parseColor("#57b348"));
		tipView.setText("该视频内容来源于爱奇艺，如果涉及版权问题，请与我们联系");
		tipView.setVisibility(View.GONE);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Full width, pinned to the bottom edge, with the text centred.
		params.addRule(ALIGN_PARENT_BOTTOM, 1);
		params.addRule(CENTER_HORIZONTAL, 1);
		tipView.setGravity(Gravity.CENTER);
		addView(tipView, params);
		// 显示网页内容
		// 确保所有的操作都在WebView里面，而不会跳转到浏览器里面
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 启动JavaScript支持
		webSettings.setBuiltInZoomControls(false); // 不支持缩放
		webSettings.setSupportZoom(false);
		this.requestFocus(View.FOCUS_DOWN);
		// 通知client网页加载内容的变化
		webView.setWebChromeClient(new WebChromeClient());
		// 通知当前网页的加载操作
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens inside this WebView rather than in an outside browser, and the
				// controller is hidden once the user follows a link.
				view.loadUrl(url);
				controller.setVisible(false);
				return true;
			}

			@Override
			public void onReceivedError(WebView webView, int i, String s, String s1) {
			}
			@Override
			public void onLoadResource(WebView view, String url) {

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Fires for every finished page, redirects and followed links included, and each
				// time marks the controller as playing.
				controller.setPlayStatus(PlayStatus.PLAYING);
			}
		});
	}

	public DuoIqiyiPlayer(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public DuoIqiyiPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void play(String url) {
		// Before attachActivity the WebView is null, so the call is ignored; an empty URL is
		// ignored too.
		if (webView != null && !StringUtil.isEmpty(url)) {
			webView.loadUrl(url);
			showTip();
		}
	}

	public void start2(){

	}


	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void prepare() {

	}

	@Override
	public void start() {

	}

	@Override
	public void stop() {

	}

	@Override
	public void release() {

	}

	@Override
	public int getDuration() {
		return 0;
	}

	@Override
	public int getPlayProgress() {
		return 0;
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public boolean seekTo(int progress) {
		return false;
	}

	@Override
	public View getVideoView() {
		// The whole layout, WebView and banner together, serves as the video view.
		return this;
	}

	@Override
	public int getOriLeftMargin() {
		return 0;
	}

	@Override
	public int getOriTopMargin() {
		return 0;
	}
}
