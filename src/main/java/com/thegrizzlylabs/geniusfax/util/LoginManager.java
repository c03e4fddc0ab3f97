/*
 * Treats the user as signed in exactly when a token key exists in the private login preferences.
 * Sign-out logs an event, then clears the login preferences, stored user info, cached fax list,
 * notification preferences and support helper state. It then restarts the app at the welcome
 * screen on a fresh task.
 */
package com.thegrizzlylabs.geniusfax.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.thegrizzlylabs.geniusfax.notif.NotifHelper;
import com.thegrizzlylabs.geniusfax.ui.help.SupportHelperFactory;
import com.thegrizzlylabs.geniusfax.ui.welcome.WelcomeActivity;

public class LoginManager {

    private static final String PREF_NAME = "PREF_LOGIN";
    private static final String PREF_TOKEN_KEY = "PREF_TOKEN_KEY";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isUserConnected(Context context) {
        // Only the key's presence is checked; the token value itself is not examined.
        return getPreferences(context).contains(PREF_TOKEN_KEY);
    }

    public static String getToken(Context context) {
        return getPreferences(context).getString(PREF_TOKEN_KEY, null);
    }

    public static void saveToken(Context context, String token) {
        // With a null context the token is silently not saved.
        if(context != null) {
            getPreferences(context).edit().putString(PREF_TOKEN_KEY, token).apply();
        }
    }

    public static boolean redirectIfNotLoggedIn(Activity activity) {
        boolean notLoggedIn = !LoginManager.isUserConnected(activity);
        if (notLoggedIn) {
            startWelcomeActivity(activity);
        }

        // Returning true tells the caller that a redirect has started, so it can skip its own
        // setup.
        return notLoggedIn;
    }

    public static void signOut(Activity activity) {
        GFLogUtil.logEvent(GFLogUtil.Event.SIGNOUT);

        removeAllUserInfo(activity);

        startWelcomeActivity(activity);
    }

    public static void removeAllUserInfo(Activity activity) {
        // Clearing the whole login file removes the token, so `isUserConnected` is false from here
        // on.
        getPreferences(activity).edit().clear().apply();

        UserManager.removeUserInfo(activity);
        FaxListManager.removeFaxList(activity);

        new NotifHelper(activity).clearNotifPreferences();
        new SupportHelperFactory().createHelper(activity).onUserLogout();
    }

    public static void startWelcomeActivity(Activity activity) {
        Intent intent = new Intent(activity, WelcomeActivity.class);
        // `CLEAR_TASK` with `NEW_TASK` discards the back stack, so Back cannot return to signed-in
        // screens. `finish` ends the calling activity as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
