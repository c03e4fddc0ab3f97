/*
 * Sets up the app's logging and analytics backends from string resources and forwards events to
 * them by enum name. initialize starts each backend and then attaches an install ID, which
 * getDebugID creates once and keeps in the default shared preferences so it stays the same across
 * launches.
 */
package com.thegrizzlylabs.geniusfax.util

import android.app.Application
import android.content.Context

import androidx.core.content.edit
import androidx.preference.PreferenceManager

import com.thegrizzlylabs.common.LogUtil
import com.thegrizzlylabs.geniusfax.R

import java.util.UUID

/**
 * Helper to log to our centralized tools
 */
object GFLogUtil {

    /**
     * Each constant's name is the string that gets logged, so renaming a constant changes the
     * event name the tools receive.
     */
    enum class Event {
        // Fax creation
        CREATE_FAX_OPEN,
        CREATE_FAX_VIEW_DOCUMENT,
        CREATE_FAX_VIEW_DOCUMENT_NO_APP,

        // Sending
        SEND_FAX,

        // Authentication
        SIGNUP,
        LOGIN,
        SIGNOUT,
        FORGOT_PASSWORD,

        // About
        TERMS_AND_CONDITIONS,
        PRIVACY_POLICY,

        // Purchase
        PURCHASE_OPEN,
        PURCHASE_ITEM_CLICK,
        PURCHASE_AREA_CODE_CHOSEN,
        PURCHASE_LAUNCH_PURCHASE_FLOW,
        PURCHASE_CONSUME_PURCHASE,
        PURCHASE_CONSUME_SUCCESS
    }

    /**
     * As with Event, the constant's name is the parameter key that gets sent.
     */
    enum class ParamKey {
        CREATE_FAX_CALLING_PACKAGE,
        SEND_FAX_PAGE_NUMBER,
        PURCHASE_SOURCE_BUTTON,
        PURCHASE_ITEM
    }

    fun initialize(application: Application) {
        LogUtil.initLogback(application)

        val amplitudeApiKey = application.getString(R.string.amplitude_api_key)
        LogUtil.initAmplitude(application, amplitudeApiKey)

        val sentryDsn = application.getString(R.string.sentry_dsn)
        LogUtil.initSentry(application, sentryDsn, false)

        // This runs last, once every backend has been initialized.
        sendDebugId(application)
    }

    @JvmStatic
    fun logEvent(e: Event) {
        LogUtil.logEvent(e.name)
    }

    @JvmStatic
    fun logEvent(e: Event, paramKey: ParamKey, paramValue: String) {
        // Each call carries exactly one key/value pair.
        LogUtil.logEvent(e.name, paramKey.name, paramValue)
    }

    /**
     * Send the ID identifying this installation on the device to the logging tools
     */
    private fun sendDebugId(context: Context) {
        LogUtil.setDebugId(getDebugID(context))
    }

    private val PREF_DEBUG_ID_KEY = "PREF_DEBUG_ID_KEY"

    /**
     * Returns the stored ID if one exists; otherwise it generates a new one, saves it and returns
     * it, so later calls return the same value.
     */
    fun getDebugID(context: Context): String {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        var debugId: String? = sharedPreferences.getString(PREF_DEBUG_ID_KEY, null)

        if (debugId == null) {
            // The UUID string begins with eight hex characters before its first dash, so the ID is
            // exactly that first group, with no dash.
            debugId = UUID.randomUUID().toString().substring(0, 8)
            // core-ktx edit applies the change asynchronously by default, while the new value is
            // returned at once.
            sharedPreferences.edit {
                putString(PREF_DEBUG_ID_KEY, debugId)
            }
        }

        return debugId
    }
}
