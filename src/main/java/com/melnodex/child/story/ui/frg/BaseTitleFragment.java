/*
 * Base fragment that builds a shared frame: a status-bar spacer, an optional title bar, an
 * optional play-control panel, the subclass's content view, and edge shadows. onCreateView runs
 * these steps in a fixed order. The header comes first because hasTopShadow and hasBottomShadow
 * read headerLayout, and the content is added before the shadows so they draw over it. The launch
 * arguments supply the shared bean and the status-bar flag in onCreate. A play observer and
 * control panel exist only when needsPlayObserver returns true; they are registered in onCreate
 * and onCreateView and released in onDestroy and onDestroyView.
 */
package com.melnodex.child.story.ui.frg;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.message.DelayTaskScheduler;
import com.melnodex.child.story.message.ObserverType;
import com.melnodex.child.story.drawer.MainPlayController;
import com.melnodex.child.story.drawer.PlayControlFragment;
import com.melnodex.child.story.popup.FragmentNavigator;
import com.melnodex.child.story.player.EmptyStateListener;
import com.melnodex.child.story.ui.activity.PermissionHost;
import com.melnodex.ui.widget.DuoImageView;

import base.core.lib.util.StringUtils;

public abstract class BaseTitleFragment extends SoftInputFragment {
    /**
     * Null unless initHeader inflated a title bar, which happens only for a non-empty title.
     */
    protected View headerLayout;
    private View statusLayout;
    protected TextView titleView;
    protected DuoImageView leftButton;
    protected DuoImageView rightButton;

    protected View rootView;
    /**
     * Read from the arguments only when they contain "Rid"; otherwise it keeps whatever value was
     * assigned before onCreate.
     */
    protected CommonBean bean;
    protected boolean showStatus = true;
    /**
     * Argument key that can turn off the status-bar spacer set up in applyStatusBar.
     */
    public static final String KEY_BUNDLE_SHOW_STATUS = "showstatus";

    /**
     * One listener is shared by both title-bar buttons, which are told apart by view id.
     */
    private final View.OnClickListener navClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            final int id = v.getId();
            switch (id) {
                case R.id.iv_left_btn:
                    onLeftButtonClick();
                    break;

                case R.id.iv_right_btn:
                    onRightButtonClick();
                    break;
            }
        }
    };

    /**
     * Updates the play-mode icon when loading ends. Loading-start events are ignored, as are
     * events that arrive while there is no panel.
     */
    private final EmptyStateListener playObserver = new EmptyStateListener() {
        @Override
        public void onLoadingChanged(boolean isLoading) {
            if (playControlPanel != null && !isLoading) {
                playControlPanel.updatePlayModeIcon();
            }
        }
    };

    /**
     * Each shadow is a 20-pixel-tall strip pinned to the bottom or top of the content panel.
     * Because these views are added after the content view, they draw above it.
     */
    private void addShadows() {
        if (hasBottomShadow()) {
            View bottomShadow = new View(getHostActivity());
            bottomShadow.setBackgroundResource(R.drawable.shadow_upward);
            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 20);
            llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            contentPanel.addView(bottomShadow, llp);
        }
        if (hasTopShadow()) {
            View topShadow = new View(getHostActivity());
            topShadow.setBackgroundResource(R.drawable.shadow_downward);
            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 20);
            llp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
            contentPanel.addView(topShadow, llp);
        }
    }

    /**
     * The default is a shadow only when a title bar exists; subclasses may override this.
     */
    protected boolean hasTopShadow() {
        return headerLayout != null;
    }

    protected boolean hasBottomShadow() {
        return headerLayout != null;
    }

    /**
     * Inserted at index 0 so every view added later, such as the shadows, sits on top of it.
     */
    private void addContentView() {
        final View childRootView = createContentView(contentPanel);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentPanel.addView(childRootView, 0, params);
    }

    protected abstract View createContentView(final ViewGroup parent);

    private PlayControlFragment playControlPanel = null;

    /**
     * Must return the same value for the fragment's whole life, because onCreate registers the
     * observer and onDestroy unregisters it based on this value.
     */
    protected boolean needsPlayObserver() {
        return false;
    }

    /**
     * Inflates the panel stub and makes its placeholder INVISIBLE, which keeps the placeholder's
     * space but hides it. It then binds the panel to the views just inflated.
     */
    private void initPlayControl(final View rootView) {
        if (!needsPlayObserver()) {
            return;
        }
        final ViewStub content = (ViewStub) rootView.findViewById(
                R.id.play_ctr_panel);
        content.inflate();
        rootView.findViewById(R.id.play_ctr_panel_fake).setVisibility(View.INVISIBLE);
        playControlPanel = new PlayControlFragment(getHostActivity());
        playControlPanel.bindViews(rootView);
        // The panel is added as a controller listener here and removed again in onDestroyView.
        MainPlayController.getInstance(getHostActivity()).addListener(playControlPanel);
    }

    private LayoutInflater inflater = null;

    /**
     * Created lazily from the host activity and cached for later calls.
     */
    protected LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(getHostActivity());
        }
        return inflater;
    }

    private RelativeLayout contentPanel = null;

    /**
     * Runs before onCreateView, so bean and showStatus are set before the title and status bar are
     * built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("Rid")) {
                bean = CommonBean.getBeanFmBundle(args);
            }
            if (args.containsKey(KEY_BUNDLE_SHOW_STATUS)) {
                showStatus = args.getBoolean(KEY_BUNDLE_SHOW_STATUS);
            }
        }
        if (needsPlayObserver()) {
            DelayTaskScheduler.getInstance().register(ObserverType.OBSERVER_PLAY, playObserver);
        }
    }

    /**
     * Final, so subclasses shape the page only through the hooks it calls. Each step relies on
     * fields set by the steps before it: contentPanel and statusLayout are looked up before they
     * are used.
     */
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View popView = inflater.inflate(R.layout.base_title_fragment,
                container, false);
        rootView = popView;
        contentPanel = popView.findViewById(R.id.content_panel);
        statusLayout = rootView.findViewById(R.id.status_layout);
        initHeader(popView);
        initPlayControl(popView);
        addContentView();
        addShadows();
        loadStatusBarHeight();
        return rootView;
    }

    @Override

    public void onDestroy() {
        super.onDestroy();
        if (needsPlayObserver()) {
            DelayTaskScheduler.getInstance().unregister(ObserverType.OBSERVER_PLAY, playObserver);
        }
    }

    /**
     * The panel is removed from the controller before the view hierarchy goes away.
     */
    @Override
    public void onDestroyView() {
        if (playControlPanel != null) {
            MainPlayController.getInstance(getHostActivity()).removeListener(playControlPanel);
            playControlPanel = null;
        }
        super.onDestroyView();
    }

    protected String getTitle() {
        return null;
    }

    /**
     * Builds the title bar only when getTitle returns a non-empty value, and shows its
     * placeholder. Each button gets the shared listener before its init hook runs, so the hook can
     * rely on that button being non-null.
     */
    protected void initHeader(View rootView) {
        String title = getTitle();
        if (StringUtils.isEmpty(title)) {
            return;
        }

        final ViewStub headerPanel = (ViewStub) rootView.findViewById(R.id.header_layout_panel);
        headerPanel.inflate();
        rootView.findViewById(R.id.header_layout_panel_fake).setVisibility(View.VISIBLE);
        headerLayout = rootView.findViewById(R.id.header_layout);
        titleView = rootView.findViewById(R.id.tv_fragment_title);
        titleView.setText(title);
        leftButton = rootView.findViewById(R.id.iv_left_btn);
        if (leftButton != null) {
            leftButton.setOnClickListener(navClickListener);
            initLeftButton();
        }
        rightButton = rootView.findViewById(R.id.iv_right_btn);
        if (rightButton != null) {
            rightButton.setOnClickListener(navClickListener);
            initRightButton();
        }
    }

    protected void initLeftButton() {
    }

    protected void initRightButton() {
    }

    /**
     * By default, the left button pops the current fragment from the host activity.
     */
    protected void onLeftButtonClick() {
        FragmentNavigator.popFragmentOf(getHostActivity());
    }

    protected void onRightButtonClick() {
    }

    protected void clearBackground() {
        if (contentPanel != null) {
            contentPanel.setBackgroundColor(Color.TRANSPARENT);
        }
        if (rootView != null) {
            rootView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only hosts that implement PermissionHost supply a height, and that height comes from
     * getRequestCode.
     */
    protected void loadStatusBarHeight() {
        final FragmentActivity mContext = getHostActivity();
        if (mContext != null && mContext instanceof PermissionHost) {
            setStatusBarHeight(((PermissionHost) mContext).getRequestCode());
        }
    }

    /**
     * Heights of zero or less are ignored, so the spacer keeps its layout height.
     */
    protected void setStatusBarHeight(int height) {
        if (height > 0) {
            applyStatusBar(Color.TRANSPARENT, height);
        }
    }

    /**
     * Resizes the spacer to the given height, sets its color, and lets the host's menu visibility
     * follow isStatusBarEnabled. It does nothing when the status flag is off or the height is 0.
     */
    protected void applyStatusBar(int color, int height) {
        if (!showStatus || height == 0) {
            return;
        }
        if (statusLayout != null) {
            RelativeLayout.LayoutParams liparm = (RelativeLayout.LayoutParams) statusLayout.getLayoutParams();
            liparm.height = height;
            statusLayout.setLayoutParams(liparm);
            statusLayout.setBackgroundColor(color);
            if (getBaseActivity() != null) {
                getBaseActivity().setMenuVisible(isStatusBarEnabled());
            }
        }
    }

    protected boolean isStatusBarEnabled() {
        return true;
    }

    /**
     * Hides the lyric view whenever the fragment pauses, if a control panel exists.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (playControlPanel != null) {
            playControlPanel.setLyricVisible(false);
        }
    }
}
