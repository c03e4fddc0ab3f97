/*
 * Adapts Retrofit callbacks to two hooks that subclasses implement. onSuccess gets the parsed body
 * of a successful reply. onFailure gets a message or null otherwise. Error bodies are parsed for
 * the server's error.message, and only an unknown-host failure is turned into a connection
 * message.
 */
package com.thegrizzlylabs.geniusfax.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.thegrizzlylabs.common.LogUtil;
import com.thegrizzlylabs.geniusfax.R;

import java.io.IOException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class GeneralCallback<T> implements Callback<T> {

    private final static String TAG = GeneralCallback.class.getSimpleName();

    private Context context;

    public GeneralCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Only UnknownHostException gets a message; timeouts and other failures reach onFailure
        // with null, so subclasses need their own fallback text.
        String errorMessage = null;
        if (t instanceof UnknownHostException) {
            errorMessage = context.getString(R.string.error_connection_gf_server);
        }
        onFailure(errorMessage);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(response.body());
        } else {
            try {
                String responseStr = response.errorBody().string();
                Gson gson = new Gson();
                ApiResponseBody apiResponseBody = gson.fromJson(responseStr, ApiResponseBody.class);
                // An empty body parses to null, and a body without an error object leaves error
                // null; both cases report null.
                if (apiResponseBody != null && apiResponseBody.error != null) {
                    onFailure(apiResponseBody.error.message);
                } else {
                    onFailure(null);
                }
            } catch (IOException | JsonParseException e) {
                LogUtil.log(TAG, "Unable to parse response: " + e.getMessage());
                LogUtil.reportCaughtException(e);
                onFailure(null);
            }
        }
    }

    protected abstract void onSuccess(T response);

    protected abstract void onFailure(String error);
}
