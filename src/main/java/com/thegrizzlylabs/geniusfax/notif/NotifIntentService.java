/*
 * Receives Firebase push messages, tells open screens to refresh, and shows one notification that
 * gathers all pending message texts. Each message broadcasts ACTION_REFRESH locally. A non-empty
 * "message" field is added through NotifHelper, and the notification is rebuilt with a count and
 * the list of texts. Tapping opens FaxListActivity, while dismissing restarts this service with a
 * flag that clears the stored texts. Every post reuses NOTIFICATION_ID, so each one replaces the
 * previous one.
 */
package com.thegrizzlylabs.geniusfax.notif;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.thegrizzlylabs.common.LogUtil;
import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.ui.fax.FaxListActivity;

import java.util.Map;
import java.util.Set;

public class NotifIntentService extends FirebaseMessagingService {

	private static final String TAG = NotifIntentService.class.getSimpleName();

	public static final int NOTIFICATION_ID = 1;
	public static final String NOTIFICATION_CHANNEL_ID = "NOTIFICATION_CHANNEL_ID";
	public static final String ACTION_REFRESH = "com.thegrizzlylabs.geniusfax.REFRESH";

	/**
	 * Created at field initialisation with this service as context. The constructor only stores
	 * the context, and it is used later once the service is running.
	 */
	private NotifHelper notifHelper = new NotifHelper(this);
	private static final String EXTRA_DELETE_KEY = "EXTRA_DELETE_KEY";

	@Override
	public void onNewToken(String token) {
		// The token is not uploaded here; registerForNotif sends it on the next start.
		LogUtil.log(TAG, "New token has been generated, it will be sent at next app startup");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The notification's delete intent: the dismissed messages leave the summary.
		if (intent != null && intent.getBooleanExtra(EXTRA_DELETE_KEY, false)) {
			notifHelper.clearPreviousNotifications();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {

		Map<String, String> data = message.getData();

		Intent refreshIntent = new Intent(ACTION_REFRESH);
		// Sent for every message, even one without text, so lists reload on data-only pushes.
		LocalBroadcastManager.getInstance(this).sendBroadcast(refreshIntent);

		String notifMessage = data.get("message");

		if (notifMessage != null && !notifMessage.isEmpty()) {
			sendNotification(notifMessage);
		}
		LogUtil.log(TAG, "Notification sent : " + notifMessage);
	}

	private void sendNotification(String message) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager == null) {
			LogUtil.log(TAG, "Ignoring notification, notification manager is null");
			return;
		}

		PendingIntent contentIntent;
		// From API level 24 up, both pending intents are immutable; below that, no flag is set.
		int pendingIntentFlag = 0;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			pendingIntentFlag = PendingIntent.FLAG_IMMUTABLE;
		}
		Intent notificationIntent = new Intent(this, FaxListActivity.class);
		contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, pendingIntentFlag);

		Intent receiverIntent = new Intent(this, NotifIntentService.class);
		receiverIntent.putExtra(EXTRA_DELETE_KEY, true);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, receiverIntent, pendingIntentFlag);

		// The text is added before the notification is built so the count includes it: a third
		// distinct message gives a count of 3 and three lines.
		Set<String> notificationSet = notifHelper.addNewNotification(message);
		String smallText = message;
		String bigText = message;
		if (notificationSet.size() > 1) {
			smallText = getString(R.string.notif_new_events, notificationSet.size());
			StringBuilder bigTextBuilder = new StringBuilder();
			for (String s : notificationSet) {
				// Adds a newline only between entries. Lines follow HashSet iteration order, not
				// arrival order.
				if (!bigTextBuilder.toString().isEmpty()) bigTextBuilder.append("\n");
				bigTextBuilder.append(s);
			}
			bigText = bigTextBuilder.toString();
		}

		// On API 26 and above, the channel is created once and reused afterwards.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
					getString(R.string.notif_channel_title), NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

		builder.setSmallIcon(R.drawable.ic_notif);
		builder.setColor(ContextCompat.getColor(this, R.color.orange));
		builder.setContentTitle(getString(R.string.app_name));
		builder.setContentText(smallText);
		NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
		bigStyle.bigText(bigText);
		builder.setStyle(bigStyle);

		builder.setContentIntent(contentIntent);
		builder.setDeleteIntent(pendingIntent);
		builder.setPriority(NotificationCompat.PRIORITY_HIGH);
		// Auto-cancel removes the notification on tap, which does not fire the delete intent.
		builder.setAutoCancel(true);

		builder.setDefaults(Notification.DEFAULT_ALL);

		// Post a notification to be shown in the status bar, stream panel, etc.
		try {
			// A SecurityException is reported instead of crashing the service.
			notificationManager.notify(NOTIFICATION_ID, builder.build());
		} catch (SecurityException e) {
			LogUtil.reportCaughtException(e);
		}
	}
}
