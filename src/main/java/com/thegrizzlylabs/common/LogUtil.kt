/*
 * A process-wide logging and analytics facade that sends each message or event to whichever
 * optional reporters have been set up. Each reporter stays null until its init method runs, and
 * every call reaches reporters through a safe call, so a destination that was never initialized is
 * skipped without error. Log lines pass a level filter and then go to Sentry, Android logcat and
 * the Logback file. Events go only to Amplitude and Sentry, and caught exceptions go to Sentry,
 * logcat and the file.
 */
package com.thegrizzlylabs.common

import android.app.Application
import android.content.Context
import android.util.Log
import com.thegrizzlylabs.common.analytics.AmplitudeReporter
import com.thegrizzlylabs.common.analytics.LogbackReporter
import com.thegrizzlylabs.common.analytics.SentryReporter
import io.sentry.android.core.SentryAndroidOptions
import java.io.File

object LogUtil {

    /**
     * Declaration order matters because log compares levels by ordinal, so Trace is the lowest and
     * Error the highest; inserting a level here shifts every threshold.
     */
    enum class Level {
        Trace, Debug, Info, Warn, Error
    }

    /**
     * Null until initLogback runs; log and reportCaughtException skip the file while it is null.
     */
    private var logbackReporter: LogbackReporter? = null
    private var sentryReporter: SentryReporter? = null
    private var amplitudeReporter: AmplitudeReporter? = null

    /**
     * Any message below this level reaches no output at all, not even logcat; with the default
     * Debug, trace calls produce nothing.
     */
    var minimumLogLevel = Level.Debug

    /**
     * Initialize Sentry
     * @param dsn Sentry DSN
     */
    fun initSentry(application: Application, dsn: String, isDebug: Boolean = false, configurationHandler: (SentryAndroidOptions) -> Unit = {}) {
        sentryReporter = SentryReporter(application, dsn, isDebug, configurationHandler)
    }

    /**
     * Initialize Amplitude
     * @param apiKey Amplitude API key
     */
    fun initAmplitude(application: Application, apiKey: String) {
        amplitudeReporter = AmplitudeReporter(application, apiKey)
    }

    /**
     * Initialize logback
     */
    fun initLogback(application: Application) {
        // The reporter gets the same folder that getLogFile resolves log.txt inside.
        logbackReporter = LogbackReporter(getLogFolder(application))
    }

    @JvmStatic
    fun setDebugId(debugId: String) {
        // Only Sentry receives the debug id.
        this.sentryReporter?.setDebugId(debugId)
    }

    @JvmStatic
    fun setUserProperty(name: String, value: String) {
        this.amplitudeReporter?.setUserProperty(name, value)
        this.sentryReporter?.setUserProperty(name, value)
    }

    @JvmStatic
    fun logEvent(event: String, paramKey: String, paramValue: String) {
        // The shorter overloads all pass a null sampling rate; only Amplitude receives
        // samplingRate, and Sentry gets just the event name and payload.
        this.logEvent(event, mapOf(paramKey to paramValue), null)
    }

    @JvmStatic
    fun logEvent(event: String) {
        this.logEvent(event, mapOf(), null)
    }

    @JvmStatic
    fun logEvent(event: String, payload: Map<String, String>) {
        this.logEvent(event, payload, null)
    }

    @JvmStatic
    fun logEvent(event: String, payload: Map<String, String> = mapOf(), samplingRate: Float? = null) {
        this.amplitudeReporter?.logEvent(event, payload, samplingRate)
        this.sentryReporter?.logEvent(event, payload)
    }

    @JvmStatic
    fun log(tag: String, message: String) {
        this.log(tag, message, Level.Info)
    }

    @JvmStatic
    fun log(tag: String, message: String, level: Level = Level.Info) {
        // Example: with minimumLogLevel set to Warn, an info call fails Info >= Warn and is
        // dropped everywhere, while an error call passes.
        if (level >= this.minimumLogLevel) {
            this.sentryReporter?.log(message, level)
            this.systemLog(tag, message, level)
            // The file reporter takes a single string, so the tag is prefixed, e.g. "Rater - Error
            // getting app version: ...".
            this.logbackReporter?.log("$tag - $message", level)
        }
    }

    @JvmStatic
    fun trace(tag: String, message: String) {
        this.log(tag, message, Level.Trace)
    }

    @JvmStatic
    fun debug(tag: String, message: String) {
        this.log(tag, message, Level.Debug)
    }

    @JvmStatic
    fun info(tag: String, message: String) {
        this.log(tag, message, Level.Info)
    }

    @JvmStatic
    fun warn(tag: String, message: String) {
        this.log(tag, message, Level.Warn)
    }

    @JvmStatic
    fun error(tag: String, message: String) {
        this.log(tag, message, Level.Error)
    }

    @JvmStatic
    fun reportCaughtException(e: Throwable) {
        // Unlike log, this ignores minimumLogLevel. Logcat uses the object's simple class name,
        // LogUtil, as its tag, and the file receives the full stack trace at Error level.
        this.sentryReporter?.reportCaughtException(e)
        Log.e(this::class.java.simpleName, e.message, e)
        this.logbackReporter?.log(Log.getStackTraceString(e), Level.Error)
    }

    fun getLogFile(context: Context): File {
        return File(getLogFolder(context), "log.txt")
    }

    fun getLogFolder(context: Context): File {
        // Can be null when external storage is unavailable, in which case the File constructor
        // uses only the child name "log".
        val externalFilesDir = context.getExternalFilesDir(null)
        return File(externalFilesDir, "log")
    }

    private fun systemLog(tag: String, message: String, level: Level): Int {
        // This when is exhaustive, so adding a Level forces a new branch here; Trace maps to
        // verbose.
        return when (level) {
            Level.Trace -> Log.v(tag, message)
            Level.Debug -> Log.d(tag, message)
            Level.Info -> Log.i(tag, message)
            Level.Warn -> Log.w(tag, message)
            Level.Error -> Log.e(tag, message)
        }
    }
}
