/*
 * A View that draws time-synced lyric lines, slides them up as the current line changes, and fills
 * the current line left to right by its progress. A CountDownTimer calls onTick every 50 ms, which
 * steps the alpha fade and calls refresh. refresh compares the shared LyricsManagerImpl
 * singleton's state and the player position with what was last drawn, and invalidates when they
 * differ. onDraw then reads the position again and lays out the rows. setPlaying starts a lyric
 * load and the ticker, or hides the parent and stops ticking; release drops the ticker for good.
 */
package com.melnodex.child.story.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.lyric.LyricModel.LoadState;
import com.melnodex.child.story.lyric.LyricModel.Progress;
import com.melnodex.child.story.media.PlayState;
import com.melnodex.child.story.drawer.MainPlayController;
import com.melnodex.child.story.util.DensityUtil;

import app.util.CountDownTimer;

import java.util.List;

public class DrawLyricView extends View implements CountDownTimer.TickListener {

	static final String TAG = "DrawLyricView";
	private Paint textPaint;
	private Paint subPaint;
	int baseY;

	private int currentIndex;
	/**
	 * Height of one row in pixels (25dp); every row, the scroll and the collapsed height are
	 * measured in it.
	 */
	private int lineHeight;
	/**
	 * Rectangle of the row being drawn; onDraw moves it down one lineHeight per row.
	 */
	private Rect lineRect = new Rect();
	Rect clipRect = new Rect();
	Rect boundsTmp = new Rect();
	/**
	 * Shared Progress that fillPosition writes into from refresh, resume and onDraw.
	 */
	Progress position = new Progress();
	private Context context;
	CountDownTimer ticker;
	boolean fullLyricMode = false;
	private int normalColor = Color.parseColor("#717882");
	private int highlightColor = Color.parseColor("#00d3de");
	/**
	 * How far the slide into the current line has gone, from 0 up to lineHeight; lineHeight means
	 * settled.
	 */
	private int scrollOffset;
	final int MODE_IDLE = 0, MODE_ACTIVE = 1, MODE_DONE = 2;
	final int scrollStep = 4;

	/**
	 * Line index the scroll is based on; -1 until a position has been read.
	 */
	private int lastLineIndex = -1;
	private boolean paused = false;

	final int TICK_MS = 50;
	int pendingIndex = -1;
	/**
	 * Gates refresh; only setPlaying and resume turn it on.
	 */
	private boolean running = false;
	LyricsManager lyricsManager = LyricsManagerImpl.getInstance();
	/**
	 * State seen at the last refresh, kept to detect changes.
	 */
	LoadState loadState = LoadState.INITIALIZATION;
	private float pendingScroll = -1;
	/**
	 * When set, the current line is highlighted whole instead of being split by percent.
	 */
	boolean plainMode = false;
	int lastPercent = 0;
	/**
	 * Opacity factor turned into 0-255 in onDraw and stepped by fadeStep.
	 */
	float alpha = 1.0f;

	/**
	 * 获取当前播放歌曲的当前时长时间
	 *
	 * @return 播放时间
	 */
	private int currentPosition() {
		// Only a FragmentActivity reaches MainPlayController; any other context reads as 0, which
		// fillPosition treats as before the lyric starts.
		if (context instanceof FragmentActivity) {
			int position = MainPlayController.getInstance((FragmentActivity) context).getPlayerPosition();
			return position;
		}
		return 0;
	}

	/**
	 * Runs from both constructors: resets the shared manager, starts ticking at once, and copies
	 * the manager's state so the first tick sees no change.
	 */
	private void initPaints() {
		lyricsManager.reset();
		ticker = new CountDownTimer(this);
		ticker.start(TICK_MS);
		lineHeight = DensityUtil.dpToPx(getContext(), 25.0f);
		// Starting at lineHeight means no slide is in progress.
		scrollOffset = lineHeight;
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(normalColor);
		textPaint.setStrokeWidth(1);
		// Centered alignment lets onDraw pass the row's middle x as the text position.
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(DensityUtil.spToPx(getContext(), 15.f));

		subPaint = new Paint();
		subPaint.setAntiAlias(true);
		subPaint.setColor(Color.WHITE);
		subPaint.setStrokeWidth(1);
		subPaint.setTextAlign(Paint.Align.LEFT);
		subPaint.setTextSize(DensityUtil.spToPx(getContext(), 10.f));

		loadState = lyricsManager.getState();
	}

	private void fadeStep() {

		if (context == null) {
			return;
		}
		// While searching, an already dimmed view stays dimmed.
		if (loadState == LoadState.SEARCHING && alpha < 0.6f) {
			return;
		}

		boolean isPlaying = false;
		if (context != null && context instanceof FragmentActivity) {
			isPlaying = MainPlayController.getInstance((FragmentActivity) context).isPlaying();
		}

		// Fades out 0.2 per tick: 1.0, 0.8, 0.6; the next step drops the field below 0.6,
		// applyAlpha gets the 0.6 floor, and further ticks change nothing.
		if (loadState == LoadState.FAIL || !isPlaying) {
			if (alpha >= 0.6f) {
				alpha -= 0.2;
				if (alpha < 0.6f) {
					applyAlpha(0.6f);
				} else {
					applyAlpha(alpha);
				}
			}
			return;
		}
		// Fades back in 0.2 per tick while playing and not failed.
		if (alpha < 1.0f) {
			alpha += 0.2;
		}
		applyAlpha(alpha);
	}

	private void applyAlpha(float alpha2) {

	}

	public void refresh() {
		if (!running) {
			return;
		}

		// A state change such as SEARCHING to SUCCESS is redrawn once, before any position check.
		if (!paused && loadState != lyricsManager.getState()) {
			loadState = lyricsManager.getState();
			invalidate();
			return;
		}

		if (!paused && loadState == LoadState.SUCCESS) {
			// While currentIndex is 0 every tick redraws; it is only reassigned in the else
			// branch.
			if (currentIndex == 0) {
				invalidate();
			} else {
				final Lyric lyric = lyricsManager.getLyric();
				if (lyric == null) {
					return;
				}
				// fillPosition returns false before the first timed line, so nothing is redrawn
				// then.
				if (!lyric.fillPosition(currentPosition(), position)) {
					return;
				}
				// Redraws on a new line, on a slide still in progress, or on a one-percent move of
				// the split highlight.
				if (position.lineIndex != currentIndex || scrollOffset != lineHeight || (!plainMode && position.percent != lastPercent)) {// 如果有滚动mark，要重绘
					currentIndex = position.lineIndex;
					invalidate();
				}
			}

		}

	}

	public DrawLyricView(Context context) {
		super(context);
		this.context = context;
		initPaints();
	}

	public DrawLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaints();
	}

	public boolean isPaused() {
		return paused;
	}

	void pause() {
		running = false;
		ticker.stop();
	}

	/**
	 * After this, setPlaying's null checks keep it from restarting ticks.
	 */
	public void release() {
		if (ticker != null) {
			ticker.stop();
		}
		ticker = null;
	}

	/**
	 * Syncs lastLineIndex with the current line and marks the scroll as settled, so resuming jumps
	 * to the line without sliding.
	 */
	void resume() {
		running = true;
		ticker.start(TICK_MS);
		Lyric lyric = lyricsManager.getLyric();
		if (lyric == null) {
			invalidate();
			return;
		}
		if (lyric.fillPosition(currentPosition(), position)) {
			lastLineIndex = position.lineIndex;
			scrollOffset = lineHeight;
		}
		invalidate();

	}

	/**
	 * Casts the parent to View, so the view must be attached; playing loads PlayState's current
	 * chapter, and load skips it when that rid is already loaded.
	 */
	public void setPlaying(boolean playing) {
		if (playing) {
			((View) getParent()).setVisibility(View.VISIBLE);
			running = true;
			lyricsManager.load(PlayState.getCurrentChapter());

			if (ticker != null)
				ticker.start(TICK_MS);
		} else {
			((View) getParent()).setVisibility(View.INVISIBLE);
			running = false;
			if (ticker != null)
				ticker.stop();
		}
	}

	public void togglePlaying() {
		setPlaying(!running);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int width = super.getWidth(), height = super.getHeight();
		final int top = 0;
		final int bottom = height + top;

		// Anchors rows below center: height 225 and lineHeight 75 give baseY 112 + 93 = 205, so a
		// settled current line has its baseline at 130.
		baseY = (bottom - top) / 2 + top + lineHeight * 5 / 4;
		canvas.drawText(currentPosition() + "", 0, 0, textPaint);

		int alp = (int) (alpha * 255);

		textPaint.setAlpha(alp);

		// Reads the manager's live state, not loadState, so messages change even between ticks.
		LoadState state = lyricsManager.getState();

		// 开始搜索歌词
		if (state == LoadState.SEARCHING) {
			canvas.drawText("正在搜索歌词...", width / 2, baseY - lineHeight, textPaint);
			return;
		}

		// 初始化或者初始化失败
		if (state == LoadState.INITIALIZATION || state == LoadState.FAIL || state == LoadState.CANCEL) {
			canvas.drawText(AppConfig.getString(R.string.sologan), width / 2, baseY - lineHeight, textPaint);
			return;
		}

		// draw lyric
		final Lyric lyric = lyricsManager.getLyric();
		if (lyric == null) {
			return;
		}
		int index = -1;
		final List<String> lines = lyric.getLines();
		int y;

		if (paused) {
			y = 0;
		} else {
			lyric.fillPosition(currentPosition(), position);
			y = position.lineIndex;
			// A new line restarts the slide from 0.
			if (y != lastLineIndex) {
				lastLineIndex = y;
				if (pendingScroll == -1) {
					scrollOffset = 0;
				}
			}
			if (y == -1) {
				scrollOffset = lineHeight;// 记录在第一个值之前
			}

			if (pendingScroll != -1) {
				pendingScroll = -1;
			}

			// Slides 4px per frame: with lineHeight 75 it goes 0, 4, ... 72, 76, then clamps to
			// 75, about 19 frames.
			if (scrollOffset < lineHeight) {
				scrollOffset += scrollStep;
			} else {
				scrollOffset = lineHeight;// 当已经滚动lineHeight高度时，停止滚动
			}
			// Places row 0 so that row lastLineIndex sits at baseY - scrollOffset; as scrollOffset
			// grows to lineHeight, all rows rise one line.
			int offset = -lastLineIndex * lineHeight - scrollOffset + baseY;
			lineRect.set(0, offset, width, offset + lineHeight);
		}

		for (String line : lines) {
			index++;
			// Rows above the view are skipped but still move lineRect; the loop ends at the first
			// row below the bottom.
			if (lineRect.bottom < 0) {
				lineRect.offset(0, lineHeight);
				continue;
			}

			if (lineRect.top > height) {
				break;
			}

			if (index == y) {
				textPaint.setColor(highlightColor);
			} else {
				textPaint.setColor(normalColor);
			}

			// setColor also resets alpha, so the fade is applied again.
			textPaint.setAlpha(alp);
			if (index == y) {
				if (plainMode) {
					canvas.drawText(line, (lineRect.left + lineRect.right) / 2,
							lineRect.top, textPaint);
				} else {
					// Draws the line twice, highlight left of the split x and normal colour right
					// of it: text width 400 in a 1080 row at 25% gives left = (1080 - 400) / 2 +
					// 100 = 440.
					lastPercent = position.percent;
					canvas.save();
					textPaint.getTextBounds(line, 0, line.length(), clipRect);
					int offx = clipRect.width() * position.percent / 100;
					int left = (lineRect.right + lineRect.left - clipRect.width()) / 2 + offx;
					// The clip reaches one line above and below the baseline so glyphs are not cut
					// vertically.
					clipRect.set(lineRect.left, lineRect.top - lineHeight, left, lineRect.top + lineHeight);
					canvas.clipRect(clipRect);
					canvas.drawText(line, (lineRect.left + lineRect.right) / 2,
							lineRect.top, textPaint);
					canvas.restore();
					textPaint.setColor(normalColor);
					textPaint.setAlpha(alp);
					canvas.save();
					clipRect.set(left, lineRect.top - lineHeight, lineRect.right, lineRect.top + lineHeight);
					canvas.clipRect(clipRect);
					canvas.drawText(line, (lineRect.left + lineRect.right) / 2, lineRect.top, textPaint);
					canvas.restore();
				}

			} else {
				canvas.drawText(line, (lineRect.left + lineRect.right) / 2,
						lineRect.top, textPaint);
			}
			lineRect.offset(0, lineHeight);
		}
	}

	@Override
	public void onTick() {
		// Fades first so the redraw that refresh requests uses the new alpha.
		fadeStep();
		refresh();
	}

	public void setFullLyric(boolean full) {
		fullLyricMode = full;
		// Needs layout params, so the view must already be in a layout; collapsed, it is three
		// rows tall.
		ViewGroup.LayoutParams params = getLayoutParams();
		if (fullLyricMode) {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			params.height = lineHeight * 3;
		}
		setLayoutParams(params);
		invalidate();
	}
}
