/*
 * Caches the list of supported countries as JSON in private shared preferences and refreshes it
 * from the API in the background. `getCountryList` returns whatever is cached (an empty list if
 * nothing is) and always starts a refresh. `initializeCountryList` fetches only when nothing is
 * cached yet. A successful refresh overwrites the cache and passes the new list to the optional
 * listener. A failure is only logged.
 */
package com.thegrizzlylabs.geniusfax.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.thegrizzlylabs.common.LogUtil;
import com.thegrizzlylabs.geniusfax.api.ApiUtil;
import com.thegrizzlylabs.geniusfax.api.GeneralCallback;
import com.thegrizzlylabs.geniusfax.model.Country;

import java.util.ArrayList;
import java.util.List;

public class CountryManager {
    private static final String TAG = "CountryManager";

    private static final String PREF_NAME = "PREF_COUNTRIES";
    private static final String PREF_COUNTRIES_KEY = "PREF_COUNTRIES_KEY";

    private Context context;

    private OnCountryListUpdatedListener listener;

    public CountryManager(Context context, OnCountryListUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The result is the cached list as it is at call time, possibly stale or empty; fresh data
     * reaches the caller only later through the listener.
     */
    public List<Country> getCountryList() {
        SharedPreferences preferences = getPreferences();

        List<Country> countryList = new ArrayList<>();
        if (preferences.contains(PREF_COUNTRIES_KEY)) {
            String countryListJSON = preferences.getString(PREF_COUNTRIES_KEY, null);
            countryList = new Gson().fromJson(countryListJSON, Country.getJsonListType());
        }

        // The refresh is started on every call, even when a cached list was found.
        updateCountryList();

        return countryList;
    }

    public void initializeCountryList() {
        SharedPreferences preferences = getPreferences();
        // Any stored value under the key counts as initialized, so no request is made in that
        // case.
        if (!preferences.contains(PREF_COUNTRIES_KEY)) {
            updateCountryList();
        }
    }

    public void storeCountryList(List<Country> countryList) {
        SharedPreferences preferences = getPreferences();

        String countryListJSON = new Gson().toJson(countryList, Country.getJsonListType());

        // `apply` writes to disk asynchronously, but the in-memory preferences change at once, so
        // a following `getCountryList` already sees the new list.
        preferences.edit().putString(PREF_COUNTRIES_KEY, countryListJSON).apply();
    }

    private void updateCountryList() {
        ApiUtil.createService(context).getSupportedCountriesList().enqueue(new CountryListCallback(context));
    }

    /**
     * This is a non-static inner class so that it can call `storeCountryList` and reach the
     * manager's listener.
     */
    class CountryListCallback extends GeneralCallback<List<Country>> {

        public CountryListCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(List<Country> countryList) {
            LogUtil.log(TAG, "Refresh of country list successful");

            storeCountryList(countryList);
            if (listener != null) {
                listener.onCountryListUpdated(countryList);
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            // On failure the existing cache is kept and the listener is not called.
            LogUtil.log(TAG, "Refresh of country list failed with error: " + errorMessage);
        }
    }

    public interface OnCountryListUpdatedListener {
        void onCountryListUpdated(List<Country> countryList);
    }

}
