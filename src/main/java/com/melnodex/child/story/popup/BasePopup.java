/*
 * Base for the app's popup windows. A subclass sets its content view and then calls init(), which
 * makes the window focusable and closable by an outside touch, gives it a 1x1 bitmap background,
 * sends every dismissal to onDismissed() and passes the content view to initContent(). Each public
 * show method displays the window and then calls onShow() followed by onShown(). onShown turns on
 * the night overlay of MainActivity.Instance while the popup is up. onDismissed first runs the
 * caller's DismissCallback and then sets the overlay back from the "sp_night_model" preference.
 */
package com.melnodex.child.story.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.melnodex.child.story.ui.activity.MainActivity;

import app.util.PrefsUtils;

public abstract class BasePopup extends PopupWindow {
	public interface DismissCallback { void onDismiss(); }
	protected Context context;
	/**
	 * Holds one callback at most; setting a new one replaces the old, and null means nothing extra
	 * runs on dismissal.
	 */
	private DismissCallback dismissListener = null;

	/**
	 * This constructor leaves the content view unset, so a subclass must set one before init(),
	 * since init hands getContentView() straight to initContent.
	 */
	public BasePopup(Context context) {
		super();
		this.context = context;
	}

	public BasePopup(Context context, View contentView, int width, int height) {
		super(contentView, width, height);
		this.context = context;
	}

	protected void init() {
		setFocusable(true);
		setOutsideTouchable(true);
		// Outside-touch dismissal relies on a background drawable on older Android versions, so a
		// tiny blank bitmap is used instead of null.
		setBackgroundDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				onDismissed();
			}
		});
		View view = getContentView();
		initContent(view);
	}

	/**
	 * Runs on every dismissal, however it was triggered, even when no listener is set. The overlay
	 * stays only while night mode is on.
	 */
	protected void onDismissed() {
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}

		// Instance is a static field and may be null when the activity is gone, so the overlay
		// update is skipped in that case.
		MainActivity act = MainActivity.Instance;
		if (act != null) {
			act.setNightOverlayVisible(PrefsUtils.getBoolean("sp_night_model", false));
		}
	}

	/**
	 * The overlay is forced on whatever the night preference is; onDismissed restores the
	 * preference value afterwards.
	 */
	protected void onShown() {
		MainActivity act = MainActivity.Instance;
		if (act != null) {
			act.setNightOverlayVisible(true);
		}
	}

	/**
	 * Hook that is empty by default and always runs just before onShown.
	 */
	protected void onShow(){}

	public void setDismissListener(DismissCallback listener) {
		this.dismissListener = listener;
	}

	/**
	 * Overridable placement used by show(); GradePopup replaces it with a drop-down.
	 */
	protected void showCentered(View view) {
		showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	public void show(View view) {
		showCentered(view);
		onShow();
		onShown();
	}

	/**
	 * Goes straight to showAsDropDown, so an override of showCentered has no effect here.
	 */
	public void showDropDown(View anchor, int xoff, int yoff) {
		showAsDropDown(anchor, xoff, yoff);
		onShow();
		onShown();
	}

	public void showAt(View parent, int gravity, int x, int y) {
		showAtLocation(parent, gravity, x, y);
		onShow();
		onShown();
	}

	protected abstract void initContent(View view);

}
