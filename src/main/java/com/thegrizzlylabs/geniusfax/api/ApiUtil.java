/*
 * Builds the Retrofit service for the fax server API. It combines a Gson instance with custom
 * adapters for fax status, dates, area-code replies and file types, an OkHttp client whose read
 * timeout comes from the chosen TimeOut and whose interceptor adds headers to each request, and a
 * base URL. Each createService call builds a new client.
 */
package com.thegrizzlylabs.geniusfax.api;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.thegrizzlylabs.common.FileType;
import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.api.model.ApiAreaCodeResponse;
import com.thegrizzlylabs.geniusfax.model.FaxStatus;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiUtil {

    public enum TimeOut {
        DEFAULT(20),
        LONG(40);

        TimeOut(int readTimeOutSec) {
            this.readTimeOutSec = readTimeOutSec;
        }

        int readTimeOutSec;
    }

    /**
     * When null, the base URL comes from the api_url string resource; any other value overrides
     * that for services created afterwards.
     */
    public static String DEFAULT_API_URL;

    public static GeniusFaxService createService(Context context) {
        return createService(context, TimeOut.DEFAULT);
    }

    public static GeniusFaxService createService(Context context, TimeOut timeOut) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(FaxStatus.class, new FaxStatusSerializer());
        gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer());
        gsonBuilder.registerTypeAdapter(ApiAreaCodeResponse.class, new AreaCodeSerializer());
        gsonBuilder.registerTypeAdapter(FileType.class, new FileTypeSerializer());

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .readTimeout(timeOut.readTimeOutSec, TimeUnit.SECONDS)
                .addInterceptor(new RequestInterceptor(context));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl((DEFAULT_API_URL == null) ? context.getString(R.string.api_url) : DEFAULT_API_URL)
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .client(okHttpClientBuilder.build())
                .build();

        return retrofit.create(GeniusFaxService.class);
    }
}
