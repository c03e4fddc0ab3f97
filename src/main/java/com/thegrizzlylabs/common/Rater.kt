/*
 * Decides whether to show the Google Play in-app review and remembers, in private shared
 * preferences named after the package plus ".rater", the version and time of the last prompt. A
 * prompt happens only when the stored version differs from the current one and 60 days have passed
 * since the stored time. The state is saved before the review flow is requested, so a failed flow
 * still counts as a prompt.
 */
package com.thegrizzlylabs.common

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import com.google.android.play.core.review.ReviewManagerFactory

class Rater {

    /**
     * Prompt the user for a rating if all of the following criteria are met:
     * <ul>
     * <li>The app version has changed since the last prompt</li>
     * <li>At least 60 days have passed since the last prompt</li>
     * </ul>
     *
     * @param activity The current activity
     */
    fun promptIfAllCriteriaMet(activity: Activity) {
        val sharedPreferences = activity.getSharedPreferences(activity.packageName + ".rater",
                Context.MODE_PRIVATE)
        // Null on first run, which makes the version check pass.
        val lastPromptedVersion = sharedPreferences.getString(PREF_LAST_VERSION_PROMPT, null)

        val currentVersion = try {
            // Example: stored "2.0" and current "2.0" never prompt, however much time passes; if
            // this lookup fails, the null result differs from any stored version.
            activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtil.log(TAG, "Error getting app version: ${e.message}")
            null
        }

        // Holds the epoch millis of the last prompt, not an elapsed time; the default of 0 makes
        // the date check pass on first run.
        val timeSinceLastPrompt = sharedPreferences.getLong(PREF_LAST_DATE_PROMPT, 0)
        // 60 × 86,400,000 = 5,184,000,000 ms after the last prompt.
        val promptAfter = timeSinceLastPrompt + 60 * DAY_IN_MILLIS
        if ((lastPromptedVersion == null || lastPromptedVersion != currentVersion) &&
                System.currentTimeMillis() >= promptAfter) {
            // apply writes asynchronously; the stored values block the next prompt until both
            // conditions hold again.
            with (sharedPreferences.edit()) {
                putString(PREF_LAST_VERSION_PROMPT, currentVersion)
                putLong(PREF_LAST_DATE_PROMPT, System.currentTimeMillis())
                apply()
            }
            promptForRating(activity)
        }
    }

    private fun promptForRating(activity: Activity) {
        val manager = ReviewManagerFactory.create(activity)
        val request = manager.requestReviewFlow()
        // Failures are only logged, and the result of launchReviewFlow is not checked, so Play may
        // show nothing.
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                manager.launchReviewFlow(activity, reviewInfo)
            } else {
                val exception = task.exception
                LogUtil.log(TAG, "Error launching review flow: ${exception?.message}")
            }
        }
    }

    companion object {
        private const val TAG = "Rater"
        /**
         * Typed Long so that 60 * DAY_IN_MILLIS is computed in Long arithmetic.
         */
        private const val DAY_IN_MILLIS: Long = 24 * 60 * 60 * 1000
        private const val PREF_LAST_DATE_PROMPT = "PREF_LAST_DATE_PROMPT"
        private const val PREF_LAST_VERSION_PROMPT = "PREF_LAST_VERSION_PROMPT"
    }
}
