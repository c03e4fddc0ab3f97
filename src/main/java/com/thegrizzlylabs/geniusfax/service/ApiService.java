/*
 * Runs purchase-registration requests off the main thread and reports their outcome by broadcast.
 * A caller starts the service with an intent whose API_REQUEST_TYPE extra is
 * API_PROCESS_PURCHASE_INTENT and whose API_REQUEST_DATA extra holds a serialized ApiPurchase.
 * onHandleIntent routes that intent to processPurchase, which enqueues the createPurchase call
 * with a long timeout. When the call completes, a broadcast with action
 * API_RESPONSE_PROCESS_PURCHASE_INTENT carries a boolean success flag and a body.
 */
package com.thegrizzlylabs.geniusfax.service;

import android.app.IntentService;
import android.content.Intent;

import com.thegrizzlylabs.common.LogUtil;
import com.thegrizzlylabs.geniusfax.api.ApiUtil;
import com.thegrizzlylabs.geniusfax.api.GeneralCallback;
import com.thegrizzlylabs.geniusfax.api.model.ApiPurchase;

public class ApiService extends IntentService {

    private static final String TAG = ApiService.class.getSimpleName();

    public static final String API_PROCESS_PURCHASE_INTENT = "API_PROCESS_PURCHASE_INTENT";

    public static final String API_REQUEST_TYPE = "API_REQUEST_TYPE";
    public static final String API_REQUEST_DATA = "API_REQUEST_DATA";

    public static final String API_RESPONSE_PROCESS_PURCHASE_INTENT = "com.thegrizzlylabs.response.process_purchase";

    public static final String API_RESPONSE_SUCCESS_STATUS = "success";
    /**
     * The body extra's type depends on the success flag: the failure message String when false,
     * the ApiPurchase that was sent when true. Receivers must check the flag before casting the
     * body.
     */
    public static final String API_RESPONSE_BODY = "body";

    public ApiService() {
        super("API Service");
        LogUtil.log(TAG, "Creating API service");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        LogUtil.log(TAG, "Received intent: " + workIntent.toString());
        String requestType = workIntent.getStringExtra(API_REQUEST_TYPE);
        // Intents with any other request type, or with none, are dropped without a reply
        // broadcast.
        if (API_PROCESS_PURCHASE_INTENT.equals(requestType)) {
            processPurchase(workIntent);
        }
    }

    private void processPurchase(Intent workIntent) {
        final ApiPurchase purchase = (ApiPurchase) workIntent.getSerializableExtra(API_REQUEST_DATA);
        LogUtil.log(TAG, "Calling createPurchase");
        ApiUtil.createService(this, ApiUtil.TimeOut.LONG).createPurchase(purchase).enqueue(new GeneralCallback<Void>(this) {
            @Override
            protected void onFailure(String message) {
                Intent response = new Intent(API_RESPONSE_PROCESS_PURCHASE_INTENT);
                response.putExtra(API_RESPONSE_SUCCESS_STATUS, false);
                response.putExtra(API_RESPONSE_BODY, message);
                sendBroadcast(response);
            }

            @Override
            protected void onSuccess(Void body) {
                Intent response = new Intent(API_RESPONSE_PROCESS_PURCHASE_INTENT);
                response.putExtra(API_RESPONSE_SUCCESS_STATUS, true);
                response.putExtra(API_RESPONSE_BODY, purchase);
                sendBroadcast(response);
            }
        });
    }
}
