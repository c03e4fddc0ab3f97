/*
 * Opens a URL in a Custom Tab whose toolbar color comes from one color resource supplied by the
 * subclass. That resource is resolved twice, once with night mode forced off and once with it
 * forced on, so night-qualified resources give the dark scheme. The URL bar stays visible and the
 * page title is shown.
 */
package com.thegrizzlylabs.common

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import androidx.annotation.ColorRes
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

abstract class WebViewHelper(private val context: Context) {

    fun openUrl(url: String) {
        val defaultColor = CustomTabColorSchemeParams.Builder()
                .setToolbarColor(getColor(getToolbarColor(), Configuration.UI_MODE_NIGHT_NO))
                .build()

        val darkModeColor = CustomTabColorSchemeParams.Builder()
                .setToolbarColor(getColor(getToolbarColor(), Configuration.UI_MODE_NIGHT_YES))
                .build()

        CustomTabsIntent.Builder().apply {
            setUrlBarHidingEnabled(false)
            setShowTitle(true)
            setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, darkModeColor)
            setDefaultColorSchemeParams(defaultColor)
        }.build().launchUrl(context, Uri.parse(url))
    }

    private fun getColor(@ColorRes colorResId: Int, uiMode: Int) =
            with(Configuration(context.resources.configuration)) {
                this.uiMode = uiMode
                ContextCompat.getColor(context.createConfigurationContext(this), colorResId)
            }

    @ColorRes
    abstract fun getToolbarColor(): Int
}
