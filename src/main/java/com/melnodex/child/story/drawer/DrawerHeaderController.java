/*
 * Wires the main screen's header (grade and sex selector, search button, title images) and its
 * DrawerLayout to whichever FragmentActivity was last passed to getInstance, and routes that
 * screen's clicks and back presses. The single instance rebinds when handed a different activity:
 * it resolves the home launcher, looks up its views and applies the top offset. Drawer slides
 * animate the drawer and the content child, and a one-shot callback can run after the drawer
 * closes. Grade popup dismissals refresh the header and post an event when sex or grade changed.
 */
package com.melnodex.child.story.drawer;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.story.R;
import com.melnodex.child.story.cache.CacheManager;
import com.melnodex.child.story.ui.args.EmptyMarkers;
import com.melnodex.child.story.popup.BasePopup;
import com.melnodex.child.story.popup.ClickThrottle;
import com.melnodex.child.story.popup.FragmentNavigator;
import com.melnodex.child.story.popup.GradePopup;
import com.melnodex.child.story.ui.frg.MenuFragment;
import com.melnodex.child.story.ui.frg.SearchFragment;
import com.melnodex.child.story.ui.view.popup.QuitDialog;
import com.melnodex.child.story.util.AppConfig;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.ui.widget.duodialog.DialogBuilder;

import org.greenrobot.eventbus.EventBus;

import app.util.PrefsUtils;
import frame.core.common.func.Callback;
import lib.core.ui.util.StatusBarUtil;
import lib.core.ui.util.ViewAnimUtil;

public class DrawerHeaderController implements View.OnClickListener, TabHost.OnTabChangeListener {

    /**
     * Both fields are static, so every caller shares one controller tied to the last bound
     * activity.
     */
    private static DrawerHeaderController instance;
    private static FragmentActivity activity;

    private ImageView gradeSexIcon;
    private TextView gradeAgeText;
    private ImageView appTitleImage;
    private ImageView appTitleIcon;

    private View headerPanel;
    private View normalHeaderPanel;
    private View taoduoduoHeaderPanel;

    /**
     * Drawers are told apart by their view tag: "LEFT" takes the scale-and-fade branch, and any
     * other tag takes the plain slide branch.
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {

        public void onDrawerStateChanged(int arg0) {
        }

        public void onDrawerSlide(View v, float offset) {
            // The first child of the DrawerLayout is the main content, which is moved alongside
            // the drawer.
            View team = drawerLayout.getChildAt(0);
            float inVal = 1 - offset;// 大部分动画都是走0->1，这个函数开头是展开宽度变大，offset为0，这里用1开始较好理解
            // 设置动画播放过程中由内（中点再到相距坐标系边框的一半）向外
            if (v.getTag().equals("LEFT")) {
                // Example: offset 0.5 gives inVal 0.5, so scale 0.85, alpha 0.8, and the content
                // shifts by half the drawer width; at offset 0 the drawer sits at scale 0.7 and
                // alpha 0.6.
                ViewAnimUtil.setScaleX(v, 1 - inVal * 0.3f);
                ViewAnimUtil.setScaleY(v, 1 - inVal * 0.3f);
                ViewAnimUtil.setAlpha(v, (1 - inVal) * 0.4f + 0.6f);
                ViewAnimUtil.setTranslationX(team, v.getMeasuredWidth() * (1 - inVal));
                ViewAnimUtil.setPivotX(team, 0);
                ViewAnimUtil.setPivotY(team, team.getMeasuredHeight() / 2);
                team.invalidate();
            } else {
                // A non-left drawer only pushes the content left by its own width times offset,
                // pivoting on the content's right edge.
                ViewAnimUtil.setTranslationX(team, -v.getMeasuredWidth() * offset);
                ViewAnimUtil.setPivotX(team, team.getMeasuredWidth());
                ViewAnimUtil.setPivotY(team, team.getMeasuredHeight() / 2);
                team.invalidate();
            }

        }

        public void onDrawerOpened(View arg0) {
        }

        public void onDrawerClosed(View arg0) {
            // The left drawer is locked shut after each close, so it cannot be swiped open again.
            drawerLayout.setDrawerLockMode(
                    DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
            // The callback is cleared after one call, so a later close does not repeat it.
            if (closeCallback != null) {
                closeCallback.call(null, null);
                closeCallback = null;
            }
        }
    };

    private Callback<Object> closeCallback;

    /**
     * Uses the static activity, so it expects getInstance to have bound one first.
     */
    public static void logout() {
        GradePopup.getInstance().dismiss();
        NetworkStateUtil.unregister();

        CacheManager.getInstance().saveExpireTimes();
        MainPlayController.getInstance(activity).disconnect(true);
    }

    public static DrawerHeaderController getInstance(FragmentActivity activity) {
        return getInstance(activity, 0);
    }

    /**
     * Rebinding runs only when the activity reference differs, so topOffset is ignored on later
     * calls with the same activity.
     */
    public static DrawerHeaderController getInstance(FragmentActivity activity, int topOffset) {
        if (instance == null) {
            instance = new DrawerHeaderController();
        }
        if (DrawerHeaderController.activity != activity) {
            instance.bind(activity, topOffset);
        }
        return instance;
    }

    /**
     * Resolved on each bind; when no home activity resolves, launchHome does nothing.
     */
    private ResolveInfo homeResolveInfo;

    /**
     * Starts the resolved home activity explicitly, sending the user out of the app without
     * closing it.
     */
    private void launchHome() {
        if (homeResolveInfo != null && homeResolveInfo.activityInfo != null) {
            ActivityInfo aInfo = homeResolveInfo.activityInfo;
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            homeIntent.setComponent(
                    new ComponentName(aInfo.packageName, aInfo.name));
            startActivitySafely(homeIntent);
        }
    }

    private void bind(FragmentActivity activity, int topOffset) {
        DrawerHeaderController.activity = activity;
        homeResolveInfo = activity.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
                0);
        initHeader(topOffset);
    }

    private void initGradeViews() {
        gradeSexIcon = (ImageView) activity.findViewById(R.id.iv_grade_sex);
        gradeSexIcon.setOnClickListener(this);
        gradeAgeText = (TextView) activity.findViewById(R.id.tv_grade_age);
        gradeAgeText.setOnClickListener(this);

        // -1 is the stored default and means no choice was made yet.
        AppConfig.global_sex = PrefsUtils.getInt("global_sex", -1);
        AppConfig.global_grade = PrefsUtils.getInt("global_grade", -1);

        refreshGradeView();
        // savedSex and savedGrade are snapshotted in onClick just before the popup shows, so this
        // compares the values from before and after the user's choice.
        GradePopup.getInstance().setDismissListener(new BasePopup.DismissCallback() {
            @Override
            public void onDismiss() {
                refreshGradeView();
                if (savedSex != AppConfig.global_sex
                        || savedGrade != AppConfig.global_grade) {
                    EventBus.getDefault().post(new EmptyMarkers.EmptyMarkerC());
                }
            }
        });
    }

    /**
     * Starts from the global values at construction time, then updated on each grade or sex click.
     */
    private int savedSex = AppConfig.global_sex;
    private int savedGrade = AppConfig.global_grade;

    private void initHeader(int topOffset) {
        initGradeViews();

        appTitleImage = (ImageView) activity.findViewById(R.id.app_title_img);
        appTitleIcon = (ImageView) activity.findViewById(R.id.iv_app_title);
        headerPanel = activity.findViewById(R.id.app_header);
        titleText = (TextView) activity.findViewById(R.id.tv_tdd_title);
        // A positive offset pushes the header down and grows the title image by the same amount.
        // Otherwise the image grows by the status bar height and moves up by it. Example: bar 24
        // px, image 100 px, so height becomes 124 with a -24 top margin, drawing behind the status
        // bar.
        if (topOffset > 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) headerPanel
                    .getLayoutParams();
            lp.setMargins(lp.leftMargin, topOffset, lp.rightMargin,
                    lp.bottomMargin);
            headerPanel.setLayoutParams(lp);
            lp = (RelativeLayout.LayoutParams) appTitleImage.getLayoutParams();
            lp.height += topOffset;
            appTitleImage.setLayoutParams(lp);
        } else {
            int topPadding = StatusBarUtil.getStatusBarHeight(activity);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) appTitleImage
                    .getLayoutParams();
            lp.height += topPadding;
            lp.setMargins(0, -1 * topPadding, 0, 0);
            appTitleImage.setLayoutParams(lp);
        }

        searchButton = (ImageView) activity.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);

        normalHeaderPanel = activity.findViewById(R.id.normal_header_panel);
        taoduoduoHeaderPanel = activity.findViewById(R.id.taoduoduo_header_panel);

        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(drawerListener);
        // A scrim colour of 0 removes the dimming layer over the content while a drawer is open.
        drawerLayout.setScrimColor(0);
        drawerLayout.setFocusable(false);
    }

    private TextView titleText;

    private void refreshGradeView() {
        // Sex 0 picks the girl icon, and any other set value picks the boy icon.
        if (AppConfig.global_grade != -1 && AppConfig.global_sex != -1) {
            int resId = AppConfig.global_sex == 0 ? R.drawable.icon_grade_girl
                    : R.drawable.icon_grade_boy;
            gradeSexIcon.setImageResource(resId);
            gradeAgeText.setText(GradePopup.getInstance().getGradeText());
            return;
        }
        // When only one of the pair is set, both are reset to -1, so a half-made choice shows as
        // no choice.
        AppConfig.global_sex = AppConfig.global_grade = -1;
        gradeSexIcon.setImageResource(R.drawable.icon_grade_all);
        gradeAgeText.setText("年龄");
    }

    /**
     * NEW_TASK is added before starting, and any exception from startActivity is caught and only
     * printed.
     */
    private void startActivitySafely(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DrawerLayout drawerLayout;

    /**
     * If drawerLayout was never bound, the callback is dropped without running.
     */
    public void closeDrawerWithCallback(Callback<Object> callback) {
        if (drawerLayout != null) {
            if (!drawerLayout.isDrawerVisible(Gravity.LEFT)
                    && !drawerLayout.isDrawerVisible(Gravity.RIGHT)) {
                // No drawer is showing, so no close event will follow; run the callback now.
                if (callback != null) {
                    callback.call(null, null);
                }
                return;
            }
            // Replaces any callback still pending; onDrawerClosed will run this one.
            this.closeCallback = callback;
            drawerLayout.closeDrawers();
        }
    }

    private ImageView searchButton;

    public void onTabChanged(String tabId) {
    }

    public final boolean isCommonDialogShowing() {
        return DialogBuilder.get(activity, R.id.common_dialog)
                .isShowing();
    }

    /**
     * One listener serves several view ids; ids not listed are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                // The throttle key "Search" keeps rapid repeated taps from stacking search
                // fragments.
                if (!ClickThrottle.checkClick("Search"))
                    return;
                FragmentNavigator.replaceMainContent(R.id.app_child_layout,
                        SearchFragment.newInstance());
                break;
            case R.id.dialog_exit:
                MainPlayController.getInstance(activity).disconnect(true);
                break;
            case R.id.dialog_hide:
                launchHome();
                break;
            case R.id.iv_grade_sex:
            case R.id.tv_grade_age:
                // Snapshot taken before showing the popup so its dismiss listener can tell whether
                // anything changed.
                savedSex = AppConfig.global_sex;
                savedGrade = AppConfig.global_grade;
                GradePopup.getInstance().show(v);
                break;
        }
    }

    /**
     * Each step consumes the press and stops the chain: common dialog, interceptor, fragment back
     * stack, open right drawer, and finally the quit dialog.
     */
    public final void handleBackPress() throws Exception {
        if (DialogBuilder.get(activity, R.id.common_dialog)
                .onBackPressed()) {
            return;
        }
        if (backInterceptor != null && backInterceptor.intercept()) {
            return;
        }
        // 检查并返回上一个Fragment,如果成功就不在返回
        if (FragmentNavigator.popMainFragment()) {
            return;
        }
        // Only the right drawer is checked here; an open left drawer falls through to the quit
        // dialog.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawers();
            return;
        }

        QuitDialog dialog = QuitDialog.getInstance(activity);
        // A second back press while the quit dialog is up dismisses it rather than showing it
        // again.
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.show(activity.findViewById(R.id.root_view));
        }
    }

    /**
     * Acts on the right drawer only; closeDrawers closes every open drawer.
     */
    public void toggleDrawer() {
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawers();
            } else {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        }
    }

    /**
     * A single slot; setting a new interceptor replaces the old one.
     */
    private BackInterceptor backInterceptor;

    public interface BackInterceptor {
        /**
         * Return true to consume the back press before the fragment back stack is checked.
         */
        boolean intercept();
    }

    public void clearInterceptor() {
        backInterceptor = null;
    }

    public void setInterceptor(BackInterceptor interceptor) {
        backInterceptor = interceptor;
    }

    /**
     * Does nothing while the common dialog is up or once AppConfig.VIEW_MENU_SHOWED is true.
     */
    public final void showViewMenu() {
        if (isCommonDialogShowing()) {
            return;
        }
        if (!AppConfig.VIEW_MENU_SHOWED) {
            FragmentNavigator.replaceMainContent(R.id.app_child_layout, new MenuFragment());
        }
    }
}
