/*
 * Wraps one Amplitude client, initialized when the reporter is built. Each user property goes out
 * as its own one-key JSON object, and each event carries its string map as a JSON object.
 */
package com.thegrizzlylabs.common.analytics

import android.app.Application
import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import org.json.JSONObject
import kotlin.random.Random

/**
 * Sends events and user properties to Amplitude.
 */
class AmplitudeReporter(application: Application, apiKey: String) {

    private val client: AmplitudeClient = Amplitude.getInstance().initialize(application, apiKey)

    fun setUserProperty(name: String, value: String) {
        client.setUserProperties(JSONObject().put(name, value))
    }

    /**
     * With a sampling rate, only that share of the events is kept, e.g. 0.1f keeps about one in ten.
     */
    fun logEvent(event: String, payload: Map<String, String>, samplingRate: Float?) {
        // nextFloat returns a value in [0, 1), so a null rate keeps every event, 0f drops every
        // one, and any rate of 1f or more keeps all of them.
        if (samplingRate != null && Random.nextFloat() >= samplingRate) {
            return
        }
        client.logEvent(event, JSONObject(payload))
    }
}
