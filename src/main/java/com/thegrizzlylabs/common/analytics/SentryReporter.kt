/*
 * Configures the Sentry Android SDK once in the constructor, then uses only the static Sentry API.
 * The user id, tags and breadcrumbs therefore live on the global scope and go along with
 * exceptions captured later. Events and log lines both become breadcrumbs and are told apart by
 * their category.
 */
package com.thegrizzlylabs.common.analytics

import android.app.Application
import com.thegrizzlylabs.common.LogUtil
import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.protocol.User

/**
 * Sends crashes and caught exceptions to Sentry, with events and log lines as breadcrumbs. An
 * empty DSN leaves Sentry disabled.
 */
class SentryReporter(
    application: Application,
    dsn: String,
    isDebug: Boolean,
    configurationHandler: (SentryAndroidOptions) -> Unit
) {

    init {
        SentryAndroid.init(application) { options ->
            options.dsn = dsn
            options.isDebug = isDebug
            // Runs after the DSN and debug flag are set, so the handler sees both values and can
            // still override either one.
            configurationHandler(options)
        }
    }

    fun setDebugId(debugId: String) {
        Sentry.setUser(User().apply { id = debugId })
    }

    fun setUserProperty(name: String, value: String) {
        Sentry.setTag(name, value)
    }

    fun logEvent(event: String, payload: Map<String, String>) {
        val breadcrumb = Breadcrumb(event).apply {
            category = "event"
            // Each payload entry becomes one breadcrumb data key; an empty map adds a breadcrumb
            // that has the message only.
            payload.forEach { (key, value) -> setData(key, value) }
        }
        Sentry.addBreadcrumb(breadcrumb)
    }

    fun log(message: String, level: LogUtil.Level) {
        val breadcrumb = Breadcrumb(message).apply {
            category = "log"
            this.level = when (level) {
                // Sentry has no trace level, so Trace and Debug both map to DEBUG.
                LogUtil.Level.Trace, LogUtil.Level.Debug -> SentryLevel.DEBUG
                LogUtil.Level.Info -> SentryLevel.INFO
                LogUtil.Level.Warn -> SentryLevel.WARNING
                LogUtil.Level.Error -> SentryLevel.ERROR
            }
        }
        Sentry.addBreadcrumb(breadcrumb)
    }

    fun reportCaughtException(e: Throwable) {
        Sentry.captureException(e)
    }
}
