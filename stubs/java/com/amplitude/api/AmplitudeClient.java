/*
 * Stand-in for the Amplitude analytics SDK's client. It keeps the events it would upload, with the
 * user properties set so far, and sends nothing.
 */
package com.amplitude.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AmplitudeClient {

    private String apiKey;
    private final JSONObject userProperties = new JSONObject();
    private final List<JSONObject> unsentEvents = new ArrayList<>();

    /**
     * The context is unused, and events logged before this call are kept, where the real SDK drops
     * them.
     */
    public AmplitudeClient initialize(Context context, String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    /**
     * A null argument throws NullPointerException here, where the real client ignores null or
     * empty properties.
     */
    public synchronized void setUserProperties(JSONObject properties) {
        try {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                userProperties.put(key, properties.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void logEvent(String eventType, JSONObject eventProperties) {
        try {
            unsentEvents.add(new JSONObject()
                    .put("api_key", apiKey)
                    .put("event_type", eventType)
                    .put("time", System.currentTimeMillis())
                    .put("event_properties", eventProperties)
                    .put("user_properties", new JSONObject(userProperties.toString())));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
