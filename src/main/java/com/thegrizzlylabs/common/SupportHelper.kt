/*
 * Sets up the Beacon support SDK and opens its contact form. configureBeacon must run before a
 * Beacon screen opens: it builds Beacon with the configured ID, identifies the login if there is
 * one, and applies config overrides that take the docs flag from the subclass and an optional
 * color from a resource. It then pre-fills the form with a device footer and log file URIs.
 * Subclasses decide whether docs are enabled and how help opens.
 */
package com.thegrizzlylabs.common

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.core.model.ContactFormConfigApi
import com.melvinia.beacon.model.BeaconConfigOverrides
import com.melvinia.beacon.model.BeaconScreens
import com.melvinia.beacon.model.FocusMode
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.ui.BeaconActivity
import android.net.Uri

abstract class SupportHelper(
    private val context: Context,
    private val configuration: Configuration
) {

    interface Article {
        val melviniaId: String
        val gitbookPath: String
    }

    /**
     * Only beaconId is required; a null appNameAndVersion is derived from the package, and a color
     * resource of 0 means no color override.
     */
    data class Configuration(
        val beaconId: String,
        val bodyExtraInfo: String? = null,
        val supportEmailAddress: String? = null,
        val fileProviderAuthority: String? = null,
        val appNameAndVersion: String? = null,
        val login: String? = null,
        @ColorRes val beaconColorResId: Int = 0
    )

    abstract fun isMelviniaDocsEnabled(): Boolean

    abstract fun openHelp(article: Article? = null)

    fun openContactUsForm() {
        // Configuring first makes the form open with the current login, overrides, footer and
        // logs.
        configureBeacon()
        BeaconActivity.open(context, BeaconScreens.CONTACT_FORM_SCREEN, ArrayList())
    }

    protected fun configureBeacon() {
        Beacon.Builder()
            .withBeaconId(configuration.beaconId)
            .build()

        configuration.login?.let {
            Beacon.identify(it)
        }

        val config = ContactFormConfigApi(false, true, true, false)
        Beacon.setConfigOverrides(
            BeaconConfigOverrides(
            isMelviniaDocsEnabled(),
            true,
            false,
            config,
            getBeaconColor(),
            FocusMode.SELF_SERVICE
        ))

        // Prepare pre-filled form
        val log: List<String> = LogUtil.getLogFolder(context).listFiles()?.map { file ->
            Uri.fromFile(file).toString()
        } ?: emptyList()

        // Each file in the log folder is attached as a file URI; when listFiles() returns null, as
        // for a missing folder, no logs are attached.
        Beacon.addPreFilledForm(PreFilledForm(
            "",
            "",
            getBodyFooter(),
            HashMap<String, Any?>(),
            log
        ))
    }

    fun onUserLogout() {
        Beacon.logout()
    }

    private fun getBodyFooter(): String {
        // Three leading newlines keep the footer apart from what the user types. Lines are joined
        // with "\n", e.g. "--", "App 1.2", model, "Android 14 (34)"; a missing extra info adds none.
        return listOfNotNull(
            "\n\n\n",
            "--",
            getAppNameAndVersion(),
            Build.MODEL,
            "Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")",
            configuration.bodyExtraInfo
        ).joinToString(separator = "\n")
    }

    private fun getAppNameAndVersion(): String {
        // An explicit value from Configuration wins and skips the package lookup.
        configuration.appNameAndVersion?.let {
            return it
        }

        val packageManager = context.packageManager
        val packageInfo = packageManager.getPackageInfo(context.packageName, PackageManager.GET_CONFIGURATIONS)
        val appName = packageManager.getApplicationLabel(context.applicationInfo).toString()
        // E.g. label "Scanner" and versionName "2.3" give "Scanner 2.3".
        return appName + " " + packageInfo.versionName
    }

    private fun getBeaconColor(): String? {
        // Resource ID 0 is the unset default, so Beacon gets no color.
        if (configuration.beaconColorResId == 0) {
            return null
        }

        // Masking drops the alpha byte so the format prints six hex digits: 0xFF2196F3 becomes
        // 0x2196F3, then "#2196F3".
        val color = ContextCompat.getColor(context, configuration.beaconColorResId) and 0x00FFFFFF
        return String.format("#%06X", color)
    }
}
