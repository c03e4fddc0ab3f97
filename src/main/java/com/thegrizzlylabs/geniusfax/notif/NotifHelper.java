/*
 * Registers the device for Firebase push messages and keeps the pending notification texts that
 * NotifIntentService merges into one notification. registerForNotif checks Play Services, fetches
 * the messaging token asynchronously, then posts it to the API; each outcome is only logged or
 * reported. Pending texts live as a string set in a private SharedPreferences file. A text is
 * added for each message, and the whole set is cleared together with the shown notification.
 */
package com.thegrizzlylabs.geniusfax.notif;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.firebase.messaging.FirebaseMessaging;
import com.thegrizzlylabs.common.LogUtil;
import com.thegrizzlylabs.geniusfax.api.ApiUtil;
import com.thegrizzlylabs.geniusfax.api.model.ApiToken;

import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotifHelper {

	private static final String TAG = NotifHelper.class.getSimpleName();

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String PROPERTY_PENDING_NOTIF = "PROPERTY_PENDING_NOTIF";
	private static final String PREF_NOTIF_KEY = "PREF_NOTIF";
	private final Context context;

	public NotifHelper(Context context) {
		this.context = context;
	}

	/**
	 * A missing Play Services install is only reported, with no retry and nothing shown to the
	 * user.
	 */
	public void registerForNotif(Activity activity) {
		if (checkPlayServices(activity)) {
			getTokenAndSendToServer();
		} else {
			LogUtil.reportCaughtException(new RuntimeException("No valid Google Play Services APK found."));
		}
	}

	private boolean checkPlayServices(Activity activity) {
		int resultCode = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			Log.e(TAG, "This device is not supported for notifications.");
			return false;
		}
		return true;
	}

	private void getTokenAndSendToServer() {
		// The token arrives later on the success listener, which then enqueues the upload.
		FirebaseMessaging.getInstance().getToken()
				.addOnSuccessListener(this::sendTokenToServer)
				.addOnFailureListener(e -> LogUtil.log(TAG, "Error retrieving instance ID: " + e));
	}

	private void sendTokenToServer(String token) {
		Call<Void> call = ApiUtil.createService(context).registerDevice(new ApiToken(token));
		call.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(Call<Void> call, Response<Void> response) {
				// An HTTP error response is only logged, while a network failure in onFailure is
				// reported as an exception.
				if (response.isSuccessful()) {
					LogUtil.log(TAG, "Success sending token to server");
				} else {
					LogUtil.log(TAG, "Error sending token to server: " + response.message());
				}
			}

			@Override
			public void onFailure(Call<Void> call, Throwable t) {
				LogUtil.reportCaughtException(new RuntimeException(t));
			}
		});

	}

	/**
	 * Clears the whole preferences file, including the pending set.
	 */
	public void clearNotifPreferences() {
		getNotifPreferences().edit().clear().apply();
	}

	private SharedPreferences getNotifPreferences() {
		return context.getSharedPreferences(PREF_NOTIF_KEY, Context.MODE_PRIVATE);
	}

	/**
	 * A set stores a repeated text once, so identical messages count as one in the summary. The
	 * updated set is returned for the caller to display.
	 */
	Set<String> addNewNotification(String message) {
		SharedPreferences prefs = getNotifPreferences();

		// Copy the stored set: the instance returned by getStringSet must not be modified
		Set<String> notificationSet = new HashSet<>(prefs.getStringSet(PROPERTY_PENDING_NOTIF, new HashSet<>()));
		notificationSet.add(message);

		// apply writes in the background, but the returned set already holds the new text.
		prefs.edit().putStringSet(PROPERTY_PENDING_NOTIF, notificationSet).apply();

		return notificationSet;
	}

	/**
	 * Drops the stored texts and cancels the single id that every notification uses, so the next
	 * message starts a fresh summary.
	 */
	public void clearPreviousNotifications() {
		getNotifPreferences().edit().remove(PROPERTY_PENDING_NOTIF).apply();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NotifIntentService.NOTIFICATION_ID);
	}
}
