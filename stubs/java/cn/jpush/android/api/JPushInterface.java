// Stand-in for the JPush SDK's JPushInterface (not served by any registry).
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Set;

/**
 * No push cloud here: whoever plays it calls {@link #deliverNotification}, and the notification reaches
 * the app as JPush delivers it, a NOTIFICATION_RECEIVED broadcast and a status-bar notification whose
 * tap sends NOTIFICATION_OPENED. Between stopPush and the next init/resumePush nothing is delivered.
 */
public class JPushInterface {

	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static boolean running = false;
	private static int lastId = 0;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		running = true;
	}

	public static void resumePush(Context context) {
		running = true;
	}

	public static void stopPush(Context context) {
		running = false;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** The service takes the alias and tags and answers success (code 0). */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	/** A push from the cloud; returns its notification id, or 0 when push is stopped. */
	public static int deliverNotification(Context context, String alert, String extras) {
		if (!running) return 0;
		int id = ++lastId;
		Intent received = notificationIntent(context, ACTION_NOTIFICATION_RECEIVED, id, alert, extras);
		context.sendBroadcast(received);

		Intent opened = notificationIntent(context, ACTION_NOTIFICATION_OPENED, id, alert, extras);
		PendingIntent tap = PendingIntent.getBroadcast(context, id, opened,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentText(alert)
				.setContentIntent(tap)
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, notification);
		return id;
	}

	private static Intent notificationIntent(Context context, String action, int id, String alert, String extras) {
		Intent intent = new Intent(action);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_NOTIFICATION_ID, id);
		intent.putExtra(EXTRA_ALERT, alert);
		intent.putExtra(EXTRA_EXTRA, extras);
		return intent;
	}
}
