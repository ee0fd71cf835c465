/*
 * Gives every page fragment a shared frame: a status strip, an optional header with a title and
 * buttons, an optional play panel, and a content panel that holds the subclass's own view.
 * onCreate reads the page's bean and status flag from the arguments and, for pages that need a
 * play panel, subscribes to play-state changes. onCreateView then builds the frame in a fixed
 * order and finishes by sizing the status strip. Subclasses shape the frame through hooks for the
 * header title, buttons, shadows, play panel and status theme, and must supply createContentView.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.common.core.text.StringUtil;

import com.melnodex.child.story.R;
import com.melnodex.child.story.controller.nav.FragmentNavigator;
import com.melnodex.child.story.controller.widget.PlayPanel;
import com.melnodex.child.story.controller.widget.PlayStateNotifier;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.event.EventCenter;
import com.melnodex.child.story.event.EventKey;
import com.melnodex.child.story.observer.PlayObserver;
import com.melnodex.child.story.ui.activity.HostActivity;
import com.melnodex.ui.widget.DuoImageView;

public abstract class BaseTitleFrg extends BaseFragment {
    /**
     * Argument key; when its value is false, setStatusBar leaves the status strip untouched.
     */
    public static final String KEY_BUNDLE_SHOW_STATUS = "showstatus";
    protected View rootView;
    private RelativeLayout contentPanel;
    private View statusLayout;

    // title layout
    protected View headerLayout;
    protected TextView titleText;
    protected DuoImageView rightButton;
    protected DuoImageView leftButton;


    protected CommonBean commonBean;
    protected boolean showStatus = true;


    /**
     * One listener serves both header buttons and dispatches by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if (vid == R.id.iv_left_btn) {
                onBackClicked();
            } else if (vid == R.id.iv_right_btn) {
                onRightClick();
            }
        }
    };

    /**
     * Reacts only to playback stopping; a start is ignored here.
     */
    private PlayObserver playObserver = new PlayObserver() {

        @Override
        public void onPlayStateChanged(boolean isPlaying) {
            if (playPanel != null && !isPlaying) {
                playPanel.onPlayStopped();
            }
        }
    };

    private PlayPanel playPanel = null;
    private LayoutInflater inflater = null;

    private void initPlayPanel(View v) {
        // The panel's stub is inflated only when a subclass asks for it; otherwise playPanel stays
        // null and onPause skips it.
        if (!needsPlayPanel()) {
            return;
        }
        ViewStub playPanelStub = (ViewStub) v.findViewById(R.id.play_ctr_panel);
        playPanelStub.inflate();
        View fakePlayPanel = v.findViewById(R.id.play_ctr_panel_fake);
        // INVISIBLE hides the fake panel but keeps its space in the layout.
        fakePlayPanel.setVisibility(View.INVISIBLE);
        playPanel = new PlayPanel(getHostActivity());
        playPanel.attach(v);
        PlayStateNotifier.getInstance(getHostActivity()).addPanel(playPanel);
    }

    private void addShadows() {
        // By default both shadows appear only when initHeader built a header, so addShadows must
        // run after initHeader. Each shadow is 20 px tall and spans the full width.
        if (hasTopShadow()) {
            View topShadow = new View(getHostActivity());
            topShadow.setBackgroundResource(R.drawable.shadow_upward);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 20);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            contentPanel.addView(topShadow, lp);
        }

        if (hasBottomShadow()) {
            View bottomShadow = new View(getHostActivity());
            bottomShadow.setBackgroundResource(R.drawable.shadow_downward);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 20);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
            contentPanel.addView(bottomShadow, lp);
        }
    }

    private void addContentView() {
        View contentView = createContentView(contentPanel);
        // Index 0 puts the content first among the panel's children, so views added to the panel
        // later, such as the shadows, draw over it.
        contentPanel.addView(contentView, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    protected LayoutInflater obtainInflater() {
        // Created once from the host activity, then reused by subclasses inside createContentView.
        if (inflater == null) {
            inflater = LayoutInflater.from(getHostActivity());
        }
        return inflater;
    }

    protected void onBackClicked() {
        FragmentNavigator.back(getHostActivity());
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A bean is rebuilt only when the arguments carry a Rid key; otherwise commonBean
            // stays null.
            if (bundle.containsKey("Rid")) {
                commonBean = CommonBean.getBeanFmBundle(bundle);
            }
            if (bundle.containsKey(KEY_BUNDLE_SHOW_STATUS)) {
                showStatus = bundle.getBoolean(KEY_BUNDLE_SHOW_STATUS);
            }
        }
        // Added here and removed in onDestroy; both steps check needsPlayPanel, which must give
        // the same answer at both points for the removal to match the add.
        if (needsPlayPanel()) {
            EventCenter.getInstance().addObserver(EventKey.OBSERVER_PLAY, playObserver);
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.base_title_fragment, container,
                false);
        contentPanel = (RelativeLayout) rootView.findViewById(R.id.content_panel);
        statusLayout = rootView.findViewById(R.id.status_layout);

        // The header comes first because addShadows reads headerLayout.
        initHeader(rootView);

        initPlayPanel(rootView);
        addContentView();
        addShadows();
        // Sizes the status strip last, once statusLayout has been found.
        applyActivityTitle();
        return rootView;
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (needsPlayPanel()) {
            EventCenter.getInstance().removeObserver(EventKey.OBSERVER_PLAY, playObserver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playPanel != null) {
            playPanel.setActive(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    protected boolean needsPlayPanel() {
        return false;
    }

    protected void clearBackgrounds() {
        if (contentPanel != null) {
            // Color 0 is fully transparent.
            contentPanel.setBackgroundColor(0);
        }

        if (rootView != null) {
            rootView.setBackgroundColor(0);
        }
    }

    protected boolean hasBottomShadow() {
        return headerLayout != null;
    }

    protected void applyActivityTitle() {
        // Does nothing when the fragment is not attached or the activity is not a HostActivity.
        FragmentActivity ac = getHostActivity();
        if (ac == null) {
            return;
        }
        if (ac instanceof HostActivity) {
            HostActivity ca = (HostActivity) ac;
            setTopPadding(ca.getStatusBarHeight());
        }
    }

    protected boolean hasTopShadow() {
        return headerLayout != null;
    }

    protected void onLeftButtonInit() {
    }

    protected void onRightButtonInit() {
    }


    protected String getHeaderTitle() {
        return null;
    }

    protected void initHeader(View rootView) {
        String titleStr = getHeaderTitle();
        // A null or empty title means no header: the stub stays uninflated and headerLayout stays
        // null, which also turns off both default shadows.
        if (StringUtil.isEmpty(titleStr)) {
            return;
        }
        ViewStub headerStub = (ViewStub) rootView.findViewById(R.id.header_layout_panel);
        headerStub.inflate();
        View fakeHeaderPanel = rootView.findViewById(R.id.header_layout_panel_fake);
        fakeHeaderPanel.setVisibility(View.VISIBLE);
        headerLayout = rootView.findViewById(R.id.header_layout);
        titleText = (TextView) rootView.findViewById(R.id.tv_fragment_title);
        titleText.setText(titleStr);
        leftButton = (DuoImageView) rootView.findViewById(R.id.iv_left_btn);// 默认返回
        // Each button is optional in the header layout; its init hook runs only when the button
        // exists, after its click listener is set.
        if (leftButton != null) {
            leftButton.setOnClickListener(clickListener);
            onLeftButtonInit();
        }
        rightButton = (DuoImageView) rootView.findViewById(R.id.iv_right_btn);
        if (rightButton != null) {
            rightButton.setOnClickListener(clickListener);
            onRightButtonInit();
        }
    }

    protected boolean isStatusTheme() {
        return true;
    }

    protected void setTopPadding(int height) {
        // Zero or negative heights leave the strip as laid out.
        if (height <= 0) {
            return;
        }
        setStatusBar(0, height);
    }

    protected void setStatusBar(int color, int height) {
        // Also returns before onCreateView has found statusLayout.
        if (!showStatus || height == 0 || statusLayout == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) statusLayout
                .getLayoutParams();
        lp.height = height;
        statusLayout.setLayoutParams(lp);
        // The strip takes the given color and height, then the host is told which status theme to
        // use; subclasses can change that theme by overriding isStatusTheme.
        statusLayout.setBackgroundColor(color);
        if (getHostCallback() != null) {
            getHostCallback().applyStatusTheme(isStatusTheme());
        }
    }

    protected abstract View createContentView(ViewGroup container);

    protected void onRightClick() {
    }

}
