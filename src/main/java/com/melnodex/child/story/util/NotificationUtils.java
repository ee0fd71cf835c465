/*
 * Builds and posts the ongoing playback notification and handles its play/pause and next buttons.
 * showNotification creates the channel on Android O and later, then posts buildNotification(song)
 * under NOTIFICATION_ID. That builder registers actionReceiver, binds broadcast PendingIntents to
 * a custom RemoteViews layout and keeps the result in the static noti. On any exception it falls
 * back to a plain NotificationCompat notification. Button taps reach actionReceiver, which turns
 * them into the app's player broadcasts, or into toasts when PlayState.mPlaying is false.
 */
package com.melnodex.child.story.util;

import androidx.annotation.NonNull;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.util.StorageUtils;
import app.util.ToastUtils;

import base.core.lib.util.StringUtils;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.init.UmengInit;
import com.melnodex.child.story.media.PlayState;
import com.melnodex.child.story.media.PlayService;
import com.melnodex.child.story.ui.activity.MainActivity;

public class NotificationUtils {
	/**
	 * Each notify with this id replaces the notification posted before rather than adding another.
	 */
	public final static int NOTIFICATION_ID = 67329;
	/**
	 * These strings are both the actions of the button PendingIntents and the actions in the
	 * receiver's filter, so a change must apply to both.
	 */
	private static String playPauseAction = "Erge_Melnodex_PlayPauseBtn";
	private static String preAction = "Erge_Melnodex_PreBtn";
	private static String nextAction = "Erge_Melnodex_NextBtn";
	/**
	 * buildNotification(String) posts to this channel, so it must match the channel that
	 * createNotificationChannel creates.
	 */
	private static final String CHANNEL_ID = "channel_id_doudou";
	private static final String CHANNEL_NAME = "channeldoudou";
	/**
	 * Holds the last notification built by the RemoteViews path; the fallback builders do not
	 * assign it.
	 */
	public static Notification noti;

	public static void cancelAllNotifications(Context context) {
		try {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成一个音频前台显示通知。
	 */
	public static Notification buildNotification(String songName) {
		// Uses the application context from App, not one supplied by the caller.
		Context context = App.getContext();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// Registers actionReceiver on every build, before the PendingIntents that target
				// it are created.
				registerActionReceiver(context);
				Intent intentPlayOrPause = new Intent(playPauseAction);
				Intent intentNext = new Intent(nextAction);
				// Both broadcast PendingIntents use request code 0, but their actions differ, so
				// the system keeps them apart.
				PendingIntent pendingIntentPlayOrPause = PendingIntent
						.getBroadcast(context, 0, intentPlayOrPause, PendingIntent.FLAG_IMMUTABLE);
				PendingIntent pendingIntentNext = PendingIntent.getBroadcast(
						context, 0, intentNext, PendingIntent.FLAG_IMMUTABLE);
				Intent activityIntent = getMainActivityIntent(context);
				RemoteViews views = new RemoteViews(context.getPackageName(),
						R.layout.notification_content);
				views.setOnClickPendingIntent(R.id.paly_pause_music,
						pendingIntentPlayOrPause);
				views.setOnClickPendingIntent(R.id.next_music,
						pendingIntentNext);
				if (!StringUtils.isEmpty(songName)) {
					views.setTextViewText(R.id.notify_artist, songName);
				}

				PendingIntent contentIntent = PendingIntent.getActivity(
						context, 0, activityIntent, PendingIntent.FLAG_IMMUTABLE);

				// On Android O and later the notification shows only if CHANNEL_ID exists, which
				// showNotification ensures by creating it first.
				noti = new NotificationCompat.Builder(context,CHANNEL_ID)
						.setSmallIcon(R.drawable.app_logo_small)
						.setContent(views).setOngoing(true).setContentIntent(contentIntent).build();
			} else {
				return buildFallbackNotification(context, songName);
			}
		} catch (Exception e) {
			return buildFallbackNotification(context, songName);
		}

		return noti;
	}

	/**
	 * Retries the decode once after System.gc() on OutOfMemoryError and returns null if both tries
	 * fail.
	 */
	private static Bitmap decodeBitmapSafely(Resources res, int id) {
		Bitmap bp = null;
		try {
			bp = decodeBitmap(res, id);
		} catch (OutOfMemoryError e) {
			System.gc();
			try {
				bp = decodeBitmap(res, id);
			} catch (OutOfMemoryError e2) {

			}
		}

		return bp;
	}

	/**
	 * The channel has default importance and no sound, so reposting updates stays silent. The
	 * manager is returned on every version so callers can notify through it.
	 */
	public static NotificationManager createNotificationChannel(Context context) {
		NotificationManager notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O){
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME
					, NotificationManager.IMPORTANCE_DEFAULT);
			//静音
			notificationChannel.setSound(null,null);
			notificationManager.createNotificationChannel(notificationChannel);
		}

		return notificationManager;

	}

	@NonNull
	private static Intent getMainActivityIntent(Context context) {
		return new Intent(context, MainActivity.class);
	}

	/**
	 * Plain notification with the app name as title and the song as text and ticker. The safe
	 * decode only decides whether a large icon is set; the icon itself is decoded again.
	 */
	public static Notification buildFallbackNotification(Context context,
			String song) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setSmallIcon(R.drawable.app_logo_small);
		builder.setContentTitle(com.melnodex.child.story.AppConfig.getString(R.string.short_app_name));
		builder.setOngoing(true);
		if (!StringUtils.isEmpty(song)) {
			builder.setContentText(song);
			builder.setTicker(com.melnodex.child.story.AppConfig.getString(R.string.playing)
					+ ": " + song);
		}

		Intent activityIntent = getMainActivityIntent(context);

		Bitmap decodeBitmapSafely = decodeBitmapSafely(context.getResources(),
				R.drawable.app_logo);
		if (null != decodeBitmapSafely) {
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.app_logo));
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				activityIntent, PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(contentIntent);

		return builder.getNotification();
	}

	private static Bitmap decodeBitmap(Resources res, int id) {
		Bitmap bitmap = BitmapFactory.decodeResource(res, id);
		return bitmap;
	}

	/**
	 * 生成一个音频播放时的显示通知。
	 */
	public static Notification buildNotification(Context context, String song,
			String artist) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setSmallIcon(R.drawable.app_logo);
		builder.setContentTitle(com.melnodex.child.story.AppConfig.getString(R.string.short_app_name));
		builder.setOngoing(true);
		if (!StringUtils.isEmpty(song)) {
			builder.setContentText(song);
			builder.setTicker(com.melnodex.child.story.AppConfig.getString(R.string.playing)
					+ ": " + song);
		}
		Intent activityIntent = getMainActivityIntent(context);

		Bitmap decodeBitmapSafely = decodeBitmapSafely(context.getResources(),
				R.drawable.app_logo);
		if (null != decodeBitmapSafely) {
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.app_logo));
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				activityIntent, PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(contentIntent);

		return builder.getNotification();
	}

	/**
	 * Taps are ignored when nothing is playing. Otherwise the player is told through an app-wide
	 * broadcast, and an analytics event is logged.
	 */
	private static void playNext(final Context context) {
		if (!PlayState.mPlaying) {
			return;
		}
		Intent i = new Intent("melnodex.child.story.next");
		context.sendBroadcast(i);
		UmengInit.onEventWithValue("ActPlayOperate", "next");
	}

	/**
	 * When nothing is playing, a toast explains why, checked in order: no SD card, then 10 MB or
	 * less free, then a prompt to choose a song. Only during playback is the pause broadcast sent.
	 */
	private static void playOrPause(final Context context) {
		if (!PlayState.mPlaying) {
			if (!StorageUtils.isSdcardAvailable()) {
				ToastUtils.showShortToast(AppConfig.TIP_NO_SDCARD_PLAY);
			} else if (StorageUtils.getAvailableSpaceMb() <= 10) {
				ToastUtils.showShortToast(AppConfig.TIP_NO_SPACE);
			} else {
				ToastUtils.showShortToast(com.melnodex.child.story.AppConfig
						.getString(R.string.choose_song_to_play));
			}
		} else {
			Intent i = new Intent("melnodex.child.story.pause");
			context.sendBroadcast(i);
			UmengInit.onEventWithValue("ActPlayOperate", "PlayOrPause");
		}
	}

	private static BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {
			if (intent.getAction().equals(playPauseAction)) {
				playOrPause(context);

			} else if (intent.getAction().equals(nextAction)) {
				playNext(context);
			}
		}
	};

	/**
	 * preAction is also in the filter, but onReceive handles only play/pause and next. From API 33
	 * the receiver is marked not exported. Before that, only senders holding
	 * PlayService.CONTROL_PERMISSION can deliver to it.
	 */
	private static void registerActionReceiver(Context context) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(playPauseAction);
		intentFilter.addAction(nextAction);
		intentFilter.addAction(preAction);
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(actionReceiver, intentFilter, PlayService.CONTROL_PERMISSION, null);
		}
	}

	/**
	 * Any failure, including a missing context or manager, is swallowed, and no notification
	 * appears.
	 */
	public static void showNotification(String song) {
		try {
			Context context = App.getContext();
			NotificationManager notificationManager = createNotificationChannel(context);
			notificationManager.notify(NotificationUtils.NOTIFICATION_ID, buildNotification(song));
		} catch (Exception e) {

		}
	}
}
