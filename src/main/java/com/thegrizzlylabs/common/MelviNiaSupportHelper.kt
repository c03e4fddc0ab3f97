/*
 * Support helper that opens help through Beacon, configuring Beacon first, and opens a given
 * article by its melviniaId.
 */
package com.thegrizzlylabs.common

import android.content.Context

import com.melvinia.beacon.model.BeaconScreens
import com.melvinia.beacon.ui.BeaconActivity

class MelviNiaSupportHelper(
    val context: Context,
    configuration: SupportHelper.Configuration
) : SupportHelper(context, configuration) {

    override fun isMelviniaDocsEnabled() = true

    override fun openHelp(article: Article?) {
        // configureBeacon runs before every open, with or without an article. The !! below throws
        // if a given article has no melviniaId.
        configureBeacon()
        if (article == null) {
            BeaconActivity.open(context)
        } else {
            BeaconActivity.open(
                context,
                BeaconScreens.ARTICLE_SCREEN,
                arrayListOf(article.melviniaId!!)
            )
        }
    }
}
