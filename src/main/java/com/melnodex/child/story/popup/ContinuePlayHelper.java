/*
 * Shows a "continue playing" banner for the newest history entry inside the parent's
 * header_layout. The banner hides itself after a 10 s timer, on its close button, or once tapped.
 * A tap resumes playback either through PlayLauncher or through the PlayerControl from
 * PlayerFactory, chosen by the first entry's mRequestType, and switches the main tab. The timer
 * and the last animated margin are static, so they are shared by every banner shown.
 */
package com.melnodex.child.story.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CountDownTimer;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.media.player.PlayerControl;
import com.melnodex.child.story.media.player.PlayerFactory;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.frg.FavoriteFragment;

public class ContinuePlayHelper {
	private static CountDownTimer countdownTimer;
	private static int animatedOffset;

	/**
	 * Shows nothing when history is empty. The parent must contain header_layout. An earlier timer
	 * is stopped first, so only the newest timer hides a banner.
	 */
	public static void show(final Activity activity, LayoutInflater inflater, ViewGroup parent) {
		final View panel = createPanel(activity, inflater);
		if (panel == null) {
			return;
		}

		final RelativeLayout wrapper = parent.findViewById(R.id.header_layout);

		wrapper.setVisibility(View.VISIBLE);
		wrapper.addView(panel, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		if (countdownTimer != null) {
			countdownTimer.stop();
		}

		// The tick hides the panel and then stops the timer, so the hide runs at most once per
		// show.
		countdownTimer = new CountDownTimer(new CountDownTimer.TickListener() {
			@Override
			public void onTick() {
				animateHide(panel);
				if (countdownTimer != null) {
					countdownTimer.stop();
				}
			}
		});
		countdownTimer.start(10000L);
	}

	private static View createPanel(Activity activity, LayoutInflater inflater) {
		return createPanelView(activity, inflater);
	}

	@SuppressLint("InflateParams")
	private static View createPanelView(final Activity activity, LayoutInflater inflater) {
		// A null or empty history gives no panel, and show() then returns early.
		final Playlist historyList = HistoryDataMgr.Ins.load();
		if (historyList == null || historyList.size() == 0) {
			return null;
		}

		final View panel = inflater.inflate(R.layout.continue_play_panel, null);
		View closeButton = panel.findViewById(R.id.btn_close);
		if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					animateHide(panel);
				}
			});
		}

		TextView tvTips = (TextView) panel.findViewById(R.id.tips_continue_play);
		// The label prefix depends on the first entry's request type: type 4 gets a listen wording
		// and every other type a watch wording. The name comes from getCurrentName().
		if (historyList.get(0).mRequestType == 4) {
			tvTips.setText("继续收听  " + historyList.getCurrentName());
		} else {
			tvTips.setText("继续观看  " + historyList.getCurrentName());
		}

		panel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Types 4 and 1001 play through PlayLauncher, show tab 2 and open FavoriteFragment
				// for the current entry tagged "history", with a non-positive mRid set to -2. Type
				// 16 plays through PlayerControl with mRootId set to 0 and shows tab 1. Any other
				// type only hides the panel.
				switch (historyList.get(0).mRequestType) {
					case 4:
					case 1001:
						PlayLauncher.getInstance(activity).playChapter(historyList, historyList.current, historyList.normalizeIndex());
						MainActivity.Instance.showTab(2);
						if (historyList.current != null) {
							if (historyList.current.mRid <= 0) {
								historyList.current.mRid = -2;
							}
							historyList.current.mFrPath = "history";
							FragmentNavigator.replaceMainContent(R.id.app_child_layout,
									FavoriteFragment.newInstance(false, historyList.current));
						}
						animateHide(panel);
						break;

					case 16:
						if (historyList.current != null) {
							historyList.current.mFrPath = "history";
							historyList.current.mRootId = 0;
						}
						PlayerControl player = PlayerFactory.getPlayer();
						player.play(activity, historyList.current, historyList, historyList.normalizeIndex());
						MainActivity.Instance.showTab(1);
						animateHide(panel);
						break;
					default:
						animateHide(panel);
						break;
				}
			}
		});

		return panel;
	}

	/**
	 * Slides the panel up by moving its top margin from 0 to minus its height over 400 ms, then
	 * sets it to GONE. The cast needs RelativeLayout.LayoutParams, which show() provides when it
	 * adds the panel.
	 */
	private static void animateHide(final View panel) {
		final ValueAnimator anim = ValueAnimator.ofInt(0, panel.getHeight());
		anim.setTarget(panel);
		anim.setDuration(400).start();
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				// Skips repeated values so the layout params are not reapplied on frames where the
				// offset didn't change.
				if (animatedOffset == value) {
					return;
				}

				animatedOffset = value;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel.getLayoutParams();
				params.setMargins(0, -value, 0, 0);
				panel.setLayoutParams(params);
			}
		});
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				panel.setVisibility(View.GONE);
			}
		});
		anim.start();
	}

}
