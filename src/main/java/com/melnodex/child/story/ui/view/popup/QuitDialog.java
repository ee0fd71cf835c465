/*
 * Shows a full-screen dialog when the user asks to quit, with buttons to stay, quit with logout,
 * or jump to the home screen. getInstance gives one dialog per activity and builds a new one when
 * the activity changes. initContent binds the views and styles the three buttons. onShow then
 * picks between an ad layout and a plain prompt, depending on whether QuitAdMgr has an ad. Button
 * clicks come back to onClick, and every button dismisses the dialog after its action.
 */
package com.melnodex.child.story.ui.view.popup;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.lib.ui.helper.StateDrawableUtil;
import lib.core.ui.view.ViewFinder;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.mgr.QuitAdMgr;
import com.melnodex.child.story.drawer.DrawerHeaderController;
import com.melnodex.child.story.init.UmengInit;
import com.melnodex.child.story.popup.BasePopup;
import com.melnodex.child.story.thirdparty.cocos.NativeInteraction;
import com.melnodex.child.story.util.image.ImageLoader;
import com.melnodex.ui.widget.DuoImageView;

/**
 * 退出应用提示对话框
 * 
 */
public class QuitDialog extends BasePopup implements View.OnClickListener {
    /**
     * Static fields keep one dialog for the whole app. getInstance() builds a new dialog whenever
     * the activity changes, so the dialog's views stay bound to the current activity.
     */
    private static Activity activity;
    private static QuitDialog instance;
    private DuoImageView adCoverIv = null;
    private TextView titleTv = null;

    private QuitDialog(Context ctx) {
        super(ctx, LayoutInflater.from(ctx).inflate(R.layout.popwindow_quit_app, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        super.init();
    }

    /**
     * Finds whichever activity handles the HOME intent and starts it by component, which sends the
     * app to the background without finishing it.
     */
    private void goHome() {
        try {
            PackageManager mPackageManager = activity.getPackageManager();
            Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            ResolveInfo mResolveInfo = mPackageManager.resolveActivity(homeIntent, 0);
            // If no home activity resolves, or any step throws, nothing is launched; the click
            // handler still dismisses the dialog.
            if (mResolveInfo != null) {
                ActivityInfo activityInfo = mResolveInfo.activityInfo;
                if (activityInfo != null) {
                    Intent startIntent = new Intent(Intent.ACTION_MAIN);
                    startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    ComponentName mComponentName = new ComponentName(activityInfo.packageName, activityInfo.name);
                    startIntent.setComponent(mComponentName);
                    startActivitySafely(startIntent);
                }
            }
        } catch (Exception e) {
        }
    }

    private void setupButton(ViewFinder vf, String defaultColor, int id, String text) {
        TextView btn = (TextView) vf.find(id);
        StateListDrawable background = StateDrawableUtil.createStateDrawable(activity, defaultColor);
        // View.setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            btn.setBackground(background);
        } else {
            btn.setBackgroundDrawable(background);
        }
        btn.setText(text);
        btn.setOnClickListener(this);
    }

    public static QuitDialog getInstance(Activity act) {
        // A different activity forces a new dialog, so the same activity gets the same instance
        // back.
        if (instance == null || activity != act) {
            activity = act;
            instance = new QuitDialog(act);
        }
        return instance;
    }

    private void startActivitySafely(Intent intent) {
        // NEW_TASK is added because the target is another app's launcher activity; launch failures
        // are only printed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onShow() {
        // The ad is read again on every show, so the dialog can switch between ad and plain prompt
        // from one showing to the next.
        final QuitAdMgr.QuitAd ad = QuitAdMgr.getIns().getQuitAd();
        if (null != ad) {
            titleTv.setText("多多猜你喜欢");
            adCoverIv.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().display(adCoverIv, ad.Img);
            // Show and click events are logged under "quit_ad", with the ad's package name as the
            // value.
            UmengInit.onEventWithValue("quit_ad", "show_" + ad.PackageName);
            adCoverIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NativeInteraction.OpenMarket(activity, ad.PackageName);
                    UmengInit.onEventWithValue("quit_ad", "click_" + ad.PackageName);
                }
            });
        } else {
            titleTv.setText("确定要退出吗？");
            adCoverIv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initContent(View view) {
        ViewFinder vf = new ViewFinder(view);
        adCoverIv = (DuoImageView) vf.find(R.id.ad_cover_iv);
        titleTv = (TextView) vf.find(R.id.title_tv);

        setupButton(vf, "bg_quit_btn_2", R.id.btn_cancel, "再玩玩");
        setupButton(vf, "bg_quit_btn_1", R.id.btn_ok, "退出");
        setupButton(vf, "bg_quit_btn_3", R.id.btn_hide, "隐藏");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                // Quitting logs the user out before dismissing; the dialog itself finishes no
                // activity.
                DrawerHeaderController.logout();
                dismiss();
                break;
            case R.id.btn_hide:
                goHome();
                dismiss();
                break;
        }
    }
}
