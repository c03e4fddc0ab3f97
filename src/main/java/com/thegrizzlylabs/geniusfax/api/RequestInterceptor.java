/*
 * Adds fixed JSON, client identification, API key and OS headers to every outgoing request. It
 * also adds the session token when LoginManager reports a connected user, then passes the rebuilt
 * request down the chain.
 */
package com.thegrizzlylabs.geniusfax.api;

import android.content.Context;
import android.os.Build;

import com.thegrizzlylabs.geniusfax.BuildConfig;
import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.util.LoginManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class RequestInterceptor implements Interceptor {

    private Context context;

    private final static String API_KEY_NAME = "GENIUSFAX_API_KEY";
    private final static String API_TOKEN_NAME = "GENIUSFAX_TOKEN";
    private static final String API_OS_NAME = "GENIUSFAX_OS";
    private static final String API_OS_VALUE = "android";

    public RequestInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // addHeader appends rather than replaces, so a header the request already carries would be
        // sent twice.
        Request.Builder requestBuilder = chain.request().newBuilder()
                .addHeader("Accept", "application/json")
                .addHeader("Content-type", "application/json")
                .addHeader("User-Agent", getUserAgentValue())
                .addHeader(API_KEY_NAME, context.getString(R.string.api_key))
                .addHeader(API_OS_NAME, API_OS_VALUE);

        // Login state is checked on each request, so logging in or out applies to later calls from
        // an existing service.
        if (LoginManager.isUserConnected(context)) {
            String token = LoginManager.getToken(context);
            requestBuilder.addHeader(API_TOKEN_NAME, token);
        }

        return chain.proceed(requestBuilder.build());
    }

    private String getUserAgentValue() {
        // Uses the numeric VERSION_CODE rather than VERSION_NAME, giving an agent such as
        // GeniusFax/2079 (Linux; Android release; model).
        return String.format("GeniusFax/%s (Linux; Android %s; %s)", BuildConfig.VERSION_CODE, Build.VERSION.RELEASE, Build.MODEL);
    }
}
