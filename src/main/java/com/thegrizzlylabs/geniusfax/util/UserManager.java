/*
 * Caches the signed-in user's profile as JSON in private preferences and refreshes it from the
 * API. `getUserInfo` returns the cached user. When there is none or it cannot be parsed, it
 * returns null and starts a fetch. A successful fetch stores the user and notifies the optional
 * listener. `removeUserInfo` is static so that sign-out can clear the cache without an instance.
 */
package com.thegrizzlylabs.geniusfax.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.thegrizzlylabs.common.LogUtil;
import com.thegrizzlylabs.geniusfax.api.ApiUtil;
import com.thegrizzlylabs.geniusfax.api.GeneralCallback;
import com.thegrizzlylabs.geniusfax.api.model.ApiUser;
import com.thegrizzlylabs.geniusfax.model.User;

public class UserManager {

    private static final String TAG = "UserManager";

    private static final String PREF_NAME = "PREF_USER";
    private static final String PREF_USER_KEY = "PREF_USER_KEY";

    private UserChangeListener listener;

    private Context context;

    public UserManager(Context context, UserChangeListener listener) {
        this.listener = listener;
        this.context = context;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public User getUserInfo() {
        SharedPreferences preferences = getPreferences(context);

        User user = null;
        if (preferences.contains(PREF_USER_KEY)) {
            Gson gson = new Gson();
            try {
                user = gson.fromJson(preferences.getString(PREF_USER_KEY, null), User.class);
            } catch (JsonParseException e) {
                // Malformed stored JSON is reported and then handled like a missing user.
                LogUtil.reportCaughtException(e);
            }
        }

        if (user == null) {
            // Unlike the country list, a refresh starts only when no usable cached user exists.
            updateUserInfo();
        }

        return user;
    }

    private void storeUserInfo(User user) {
        SharedPreferences preferences = getPreferences(context);

        Gson gson = new Gson();
        // `apply` saves asynchronously, but later reads through the same preferences see the new
        // value at once.
        preferences.edit().putString(PREF_USER_KEY, gson.toJson(user)).apply();
    }

    public static void removeUserInfo(Context context) {
        getPreferences(context).edit().clear().apply();
    }

    public void updateUserInfo() {
        ApiUtil.createService(context).getUserInfo().enqueue(new UserCallback(context));
    }

    /**
     * This inner class uses the outer `storeUserInfo` and listener, tying each callback to the
     * manager that created it.
     */
    private class UserCallback extends GeneralCallback<ApiUser> {

        public UserCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(ApiUser apiUser) {
            LogUtil.log(TAG, "Refresh of user info successful");

            storeUserInfo(apiUser.user);
            if (listener != null) {
                listener.onUserUpdated(apiUser.user);
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            // On failure the error is reported as an exception, the cache is left as it was, and
            // the listener is not called.
            LogUtil.reportCaughtException(new RuntimeException("Unable to get user info. Message : " + errorMessage));
        }
    }

    public interface UserChangeListener {
        void onUserUpdated(User user);
    }
}
