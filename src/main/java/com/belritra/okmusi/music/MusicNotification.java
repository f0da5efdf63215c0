/*
 * Builds and posts the ongoing media-control notification for a playback Service, with play, next,
 * previous and stop buttons that send broadcasts carrying a "type" extra. One shared instance,
 * bound to the first Context passed in, keeps the RemoteViews, the button Intents and a reusable
 * builder. There are two flows: createMusicNotify prepares notBuilder once, after which
 * musicNotify(Service) and onUpdateMusicNotification rebuild from it, while
 * createMusicNotification builds a fresh layout and notification on every call. When a cover URL
 * is given, posting waits for the image load and is skipped if the current track changed in the
 * meantime. The first post promotes the Service to the foreground, and onCancelMusicNotifi undoes
 * that.
 */
package com.belritra.okmusi.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.belritra.linkutil.PostHandler;
import com.belritra.okmusi.NotificationClickReceiver;
import com.belritra.okmusi.R;
import com.belritra.okmusi.glide.ImageUtils;
import com.belritra.okmusi.glide.RoundTransformation;
import com.belritra.okmusi.music.notification.CustomNotificationTarget;
import com.belritra.okmusi.music.notification.NotificationLoadListener;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brimevia.lib.log.L;

import java.util.ArrayList;
import java.util.List;

/**
 * Used as a helper despite extending Notification; what it posts is built with
 * NotificationCompat.Builder.
 */
public class MusicNotification extends Notification{
	/**
	 * One id is shared by notify, startForeground, cancel and the image target, so each call
	 * replaces or removes the same notification.
	 */
	public static final int NOTIFICATION_ID = 10005;
	/**
	 * All PendingIntents here use this code; they stay distinct because their actions differ, and
	 * Intent matching ignores extras.
	 */
	public static final int REQUEST_CODE = 30005;
	public static final String MUSIC_NOTIFICAION_INTENT_KEY = "type";
	public static final String MUSIC_NOTIFICATION_ACTION_PLAY = "com.belritra.okmusi.musicnotificaion.To.PLAY";
	public static final String MUSIC_NOTIFICATION_ACTION_NEXT = "com.belritra.okmusi.musicnotificaion.To.NEXT";
	public static final String MUSIC_NOTIFICATION_ACTION_PRE = "com.belritra.okmusi.musicnotificaion.To.PRE";
	public static final String MUSIC_NOTIFICATION_ACTION_STOP = "com.belritra.okmusi.musicnotificaion.To.STOP";
	/**
	 * Sent as the "type" extra so the receiver can tell which button was pressed.
	 */
	public static final int MUSIC_NOTIFICATION_VALUE_PLAY = 30002;
	public static final int MUSIC_NOTIFICATION_VALUE_NEXT = 30003;
	public static final int MUSIC_NOTIFICATION_VALUE_PRE = 30001;
	public static final int MUSIC_NOTIFICATION_VALUE_STOP = 30004;
	private Context mContext;
	/**
	 * Set once; later calls that pass another Context still get the instance bound to the first
	 * one.
	 */
	private static MusicNotification MusicNotificationIns;
	private Notification mMusicNotifi = null;
	private NotificationManager mManager = null;
	private Builder mBuilder = null;
	/**
	 * Guards startForeground so it runs once per notification session; onCancelMusicNotifi resets
	 * it.
	 */
	private boolean hasForground=false;
	/**
	 * Replaced by a fresh layout on each createMusicNotification call, so a builder made earlier
	 * may still hold a previous instance.
	 */
	private RemoteViews mRemoteViews;
	private Intent mPlay = null;
	private Intent mNext = null;
	private Intent mPre = null;
	private Intent mStop = null;
	private PendingIntent mMusicPendIntent = null;
	
	private long timeStamp = System.currentTimeMillis();
	private boolean canLoad = false;

	private boolean isFirst=true;

	private PostHandler postHandler = new PostHandler();
	private List list = new ArrayList<>();
	/**
	 * Built lazily by createMusicNotify; musicNotify(Service) and onUpdateMusicNotification
	 * dereference it, so createMusicNotify must run first.
	 */
	private NotificationCompat.Builder notBuilder;
	
	/**
	 * Each button Intent gets only its action here; the "type" extra is added when the
	 * notification is built.
	 */
	private MusicNotification(Context context) {
		mContext = context;
		mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.layout_music_taskbar);
		mPlay = new Intent();
		mPlay.setAction(MUSIC_NOTIFICATION_ACTION_PLAY);
		mNext = new Intent();
		mNext.setAction(MUSIC_NOTIFICATION_ACTION_NEXT);
		mPre = new Intent();
		mPre.setAction(MUSIC_NOTIFICATION_ACTION_PRE);
		mStop = new Intent();
		mStop.setAction(MUSIC_NOTIFICATION_ACTION_STOP);
	}
	
	/**
	 * Double-checked lazy creation under the class lock; the first caller's Context is held for
	 * the life of the instance.
	 */
	public static MusicNotification getMusicNotification(Context context) {
		if(MusicNotificationIns == null) {
			synchronized (MusicNotification.class) {
				if(MusicNotificationIns == null) {
					MusicNotificationIns = new MusicNotification(context);
				}
			}
		}
		return MusicNotificationIns;
	}

	private Notification.Builder getNotificationBuilder(Context context) {
		Notification.Builder builder;
		// From API 26 a channel id is required; the package name is used, matching the channel
		// that createMusicNotification creates.
		if(Build.VERSION.SDK_INT>=26) {
			builder = new Notification.Builder(context, mContext.getPackageName());
		}else{
			builder = new Notification.Builder(context);
		}
		return builder;
	}

	public void createMusicNotify(){
		// putExtra replaces the previous value on the shared Intent, and FLAG_UPDATE_CURRENT then
		// writes the new extra into any existing matching PendingIntent.
		mPlay.putExtra(MUSIC_NOTIFICAION_INTENT_KEY, MUSIC_NOTIFICATION_VALUE_PLAY);
		PendingIntent musicPlayPendIntent = PendingIntent.getBroadcast(mContext, REQUEST_CODE, mPlay, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mRemoteViews.setOnClickPendingIntent(R.id.musicbar_play, musicPlayPendIntent);
		mNext.putExtra(MUSIC_NOTIFICAION_INTENT_KEY, MUSIC_NOTIFICATION_VALUE_NEXT);
		PendingIntent musicNextPendIntent = PendingIntent.getBroadcast(mContext, REQUEST_CODE, mNext, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mRemoteViews.setOnClickPendingIntent(R.id.musicbar_next, musicNextPendIntent);
		mPre.putExtra(MUSIC_NOTIFICAION_INTENT_KEY, MUSIC_NOTIFICATION_VALUE_PRE);
		PendingIntent musicPrePendIntent = PendingIntent.getBroadcast(mContext, REQUEST_CODE, mPre, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mRemoteViews.setOnClickPendingIntent(R.id.musicbar_pre, musicPrePendIntent);
		mStop.putExtra(MUSIC_NOTIFICAION_INTENT_KEY, MUSIC_NOTIFICATION_VALUE_STOP);
		PendingIntent musicStopPendIntent = PendingIntent.getBroadcast(mContext, REQUEST_CODE, mStop, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mRemoteViews.setOnClickPendingIntent(R.id.iv_stop, musicStopPendIntent);
		
		// Tapping the notification body broadcasts to NotificationClickReceiver with action "type"
		// and extra type=1.
		Intent intent = new Intent(mContext, NotificationClickReceiver.class);

		intent.setAction("type");
		intent.putExtra("type", 1);
		PendingIntent pendingIntent = null;
		pendingIntent = PendingIntent.getBroadcast(mContext, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		String channeId = mContext.getPackageName();
		// Only the first call builds notBuilder; later calls just rebind the button PendingIntents
		// on the current mRemoteViews.
		if(notBuilder == null) {
			// Visibility 1 is VISIBILITY_PUBLIC, so the notification shows in full on the lock
			// screen; the same views serve both the collapsed and the expanded form.
			notBuilder = new NotificationCompat.Builder(mContext, channeId).setOngoing(true)
					.setSmallIcon(R.drawable.music_round)
					.setVisibility(1)
					.setContentIntent(pendingIntent)
					.setCustomContentView(mRemoteViews)
					.setCustomBigContentView(mRemoteViews);

			// Priority takes effect below API 26, where channels do not exist.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				notBuilder.setPriority(Notification.PRIORITY_MAX);
			}
		}
	}

	public Notification createMusicNotification(Service service, String title, boolean playing, boolean loadBitMap, String bitMapUrl, String tempFilepath) {
		// RemoteViews stores every set call as an action, so a fresh instance starts with only
		// this call's actions.
		mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.layout_music_taskbar);

		mPlay.putExtra(MUSIC_NOTIFICAION_INTENT_KEY, MUSIC_NOTIFICATION_VALUE_PLAY);
		// From Android 12 (S) a mutability flag is required; there FLAG_IMMUTABLE alone is used,
		// so an existing PendingIntent keeps its first extras, while older versions use
		// FLAG_UPDATE_CURRENT.
		PendingIntent musicPlayPendIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S?PendingIntent.getBroadcast(mContext, REQUEST_CODE, mPlay, PendingIntent.FLAG_IMMUTABLE):PendingIntent.getBroadcast(mContext, REQUEST_CODE, mPlay, PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.musicbar_play, musicPlayPendIntent);

		mNext.putExtra(MUSIC_NOTIFICAION_INTENT_KEY, MUSIC_NOTIFICATION_VALUE_NEXT);
		PendingIntent musicNextPendIntent =Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.getBroadcast(mContext, REQUEST_CODE, mNext, PendingIntent.FLAG_IMMUTABLE): PendingIntent.getBroadcast(mContext, REQUEST_CODE, mNext, PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.musicbar_next, musicNextPendIntent);

		mPre.putExtra(MUSIC_NOTIFICAION_INTENT_KEY, MUSIC_NOTIFICATION_VALUE_PRE);
		PendingIntent musicPrePendIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S?PendingIntent.getBroadcast(mContext, REQUEST_CODE, mPre, PendingIntent.FLAG_IMMUTABLE): PendingIntent.getBroadcast(mContext, REQUEST_CODE, mPre, PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.musicbar_pre, musicPrePendIntent);

		mStop.putExtra(MUSIC_NOTIFICAION_INTENT_KEY, MUSIC_NOTIFICATION_VALUE_STOP);
		PendingIntent musicStopPendIntent =Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.getBroadcast(mContext, REQUEST_CODE, mStop, PendingIntent.FLAG_IMMUTABLE): PendingIntent.getBroadcast(mContext, REQUEST_CODE, mStop, PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.iv_stop, musicStopPendIntent);

		Intent intent = new Intent(mContext, NotificationClickReceiver.class);

		intent.setAction("type");
		intent.putExtra("type", 1);
		PendingIntent pendingIntent = null;
		// On S and up the body tap uses FLAG_MUTABLE, unlike the four buttons.
		pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S?PendingIntent.getBroadcast(mContext, REQUEST_CODE, intent, PendingIntent.FLAG_MUTABLE): PendingIntent.getBroadcast(mContext, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);


		String channeId = mContext.getPackageName();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channeId).setOngoing(true)
				.setSmallIcon(R.drawable.music_round)
				.setVisibility(Notification.VISIBILITY_PUBLIC)
				.setContentIntent(pendingIntent)
				.setVibrate(null)
				.setCustomContentView(mRemoteViews);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			builder.setPriority(Notification.PRIORITY_MAX);
		}
		// The channel uses importance MIN with no lights and no badge; creating an existing
		// channel again does not change its importance.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(
					channeId, channeId, NotificationManager.IMPORTANCE_MIN);
			notificationChannel.enableLights(false);
			notificationChannel.setShowBadge(false);
			mManager.createNotificationChannel(notificationChannel);
			builder.setChannelId(channeId);
		}

		Notification tempNotification = builder.build();


		// A null title is shown as empty text.
		String tempTitle = TextUtils.isEmpty(title)? "" : title;
		mRemoteViews.setTextViewText(R.id.musicbar_title, tempTitle);
		// Without a cover load, the play icon follows the player's current state and the
		// notification is posted at once.
		if (!loadBitMap) {
			notifyPlayState(MusicPlayerList.getPlayer().isPlaying(), mRemoteViews);
			musicNotify(service, tempNotification);
		}
		// With a cover load, posting is left to loadBitmap2's success callback; if the URL is
		// empty nothing is posted and only the returned object carries the notification.
		if (loadBitMap) {
			loadBitmap2(service, bitMapUrl, MusicPlayerList.getPlayer().isPlaying(), tempNotification, mRemoteViews);
		}

		return tempNotification;
	}
	/**
	 * Needs notBuilder from createMusicNotify; on entering the foreground it builds twice, once
	 * for notify and once for startForeground.
	 */
	public void musicNotify(Service service){
		if (mManager != null) {
			mManager.notify(NOTIFICATION_ID, notBuilder.build());
			// Below API 26 the flag is still set but startForeground is not called, so only the
			// plain notification shows.
			if(!hasForground) {
				hasForground = true;
				if(Build.VERSION.SDK_INT >= 26) {
					service.startForeground(NOTIFICATION_ID, notBuilder.build());
				}
			}
		}
	}

	/**
	 * Same flow as the overload above, for a notification that is already built.
	 */
	public void musicNotify(Service service, Notification notification){
		if (mManager != null) {
			mManager.notify(NOTIFICATION_ID, notification);
			if(!hasForground) {
				hasForground = true;
				if(Build.VERSION.SDK_INT >= 26) {
					service.startForeground(NOTIFICATION_ID, notification);
				}
			}
		}
	}
	/**
	 * Writes the title to the current mRemoteViews, starts an optional cover load and reposts from
	 * notBuilder at once; the cover load reposts again when it succeeds.
	 */
	public void onUpdateMusicNotification(String title, boolean isPlaying, Service service, boolean isLoadBitMap, String bitMapUrl, String tempFilepath) {
		String tempTitle = TextUtils.isEmpty(title)? "" : title;
		mRemoteViews.setTextViewText(R.id.musicbar_title, tempTitle);
		if(isLoadBitMap) {
			loadBitmap2(service, bitMapUrl, isPlaying, notBuilder.build(),mRemoteViews);
		}

		notifyPlayState(isPlaying, mRemoteViews);
		musicNotify(service); 
	}

	/**
	 * Delegates entirely and discards the notification that createMusicNotification returns.
	 */
	public void updateMusicNotification(String title, boolean isPlaying, Service service, boolean isLoadBitMap, String bitMapUrl, String tempFilepath) {
		createMusicNotification(service, title, isPlaying, isLoadBitMap, bitMapUrl, tempFilepath);

	}
	/**
	 * true shows the pause icon and false the play icon, on the views passed in.
	 */
	private void notifyPlayState(boolean state, RemoteViews remoteViews){
		if(state){
			L.e("play", "play-->" + state);
			remoteViews.setImageViewResource(R.id.musicbar_play,R.drawable.ic_pause_vector);
		}else{
			L.e("pause", "pause-->" + state);
			remoteViews.setImageViewResource(R.id.musicbar_play,R.drawable.ic_play_vector);
		}
	}

	/**
	 * Returns true once the request has started, not when the image arrives; the bitmap is set on
	 * mRemoteViews but nothing is reposted here.
	 */
	private boolean loadBitmap(String url, String tempFilePath){
		if(TextUtils.isEmpty(url)){
			return false;
		}
		long currTime = System.currentTimeMillis();
		long distance = currTime - timeStamp;
		L.e("diff", currTime + "," + timeStamp + "," + distance);
		RequestOptions requestOptions = new RequestOptions();
		// The cover is rounded, sized to 100 by 100 and cached on disk in every form; while
		// loading and on failure music_plate is shown.
		requestOptions.placeholder(R.drawable.music_plate)
				.error(R.drawable.music_plate);
		requestOptions.transform(new RoundTransformation(3));
		requestOptions.override(100, 100);
		requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
		Glide.with(mContext)
				.asBitmap()
				.load(url)
				.apply(requestOptions)
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
						Bitmap bitmap = ImageUtils.toRoundBitmap(resource);
						mRemoteViews.setBitmap(R.id.musicbar_img, "setImageBitmap", bitmap);
					}

					@Override
					public void onLoadFailed(Drawable errorDrawable) {
						super.onLoadFailed(errorDrawable);
					}
				});

		return true;
	}

	/**
	 * Posts the image load through postHandler. On success, it refreshes the play icon and reposts
	 * the given notification, unless the track has changed meanwhile. An empty URL returns false and
	 * nothing is posted.
	 */
	private boolean loadBitmap2(final Service service,  String url, final boolean isPlaying, final Notification notification, final RemoteViews rv){
		if(TextUtils.isEmpty(url)){
			return false;
		}
		// Taken before posting so the callback can compare by identity; since MusicItem has no
		// equals, any new item counts as a change.
		final MusicContent.MusicItem music = MusicPlayerList.getPlayer().getCurrentMusic();

		postHandler.post(new Runnable() {
			@Override
			public void run() {
				// The target writes the image into rv and, on success, the listener reposts the
				// same notification object.
				CustomNotificationTarget target = new CustomNotificationTarget(mContext, R.id.musicbar_img, rv, notification, NOTIFICATION_ID, new NotificationLoadListener() {
					@Override
					public void loadSuccess() {
						L.e("loadSuccess",   MusicPlayerList.getPlayer().isPlaying() + "");
						// another track has come since this load began
						if (music != MusicPlayerList.getPlayer().getCurrentMusic()) {
							return;
						}
						// The icon follows the player's state when the load ends, not the
						// isPlaying passed in.
						notifyPlayState(MusicPlayerList.getPlayer().isPlaying(), rv);
						musicNotify(service, notification);
					}
				});

				ImageUtils.loadNotificationImage(mContext, url, target, R.drawable.music_plate);
			}
		});

		return true;

	}

	/**
	 * Clearing the flag lets the next musicNotify start the foreground again; on API 26 and up
	 * stopForeground(true) also removes the notification, and cancel covers older versions.
	 */
	public void onCancelMusicNotifi(Service service){
		hasForground = false;
		if(Build.VERSION.SDK_INT >= 26) {
			service.stopForeground(true);
		}
		mManager.cancel(NOTIFICATION_ID);
	}

	/**
	 * Removes every notification this app posted, not only the music one, and leaves hasForground
	 * as it is.
	 */
	public void cancelAll() {
		mManager.cancelAll();
	}

	public Notification getMusicNotifi(){
		return mMusicNotifi;
	}
}
