/*
 * Builds a MelviNiaSupportHelper from a configuration holding the app's debug ID, support email
 * address, file provider authority and the current user's login.
 */
package com.thegrizzlylabs.geniusfax.ui.help

import android.content.Context
import com.thegrizzlylabs.common.MelviNiaSupportHelper
import com.thegrizzlylabs.common.SupportHelper
import com.thegrizzlylabs.geniusfax.R
import com.thegrizzlylabs.geniusfax.util.GFLogUtil
import com.thegrizzlylabs.geniusfax.util.UserManager

class SupportHelperFactory {

    fun createHelper(context: Context): SupportHelper {
        val configuration = SupportHelper.Configuration(
            "HELP_SCOUT_APP_ID",
            "${GFLogUtil.getDebugID(context)}\n",
            context.getString(R.string.support_email_address),
            "com.thegrizzlylabs.geniusfax.fileprovider",
            null,
            getLogin(context),
            R.color.light_gray
        )
        return MelviNiaSupportHelper(context, configuration)
    }

    /**
     * Returns null when UserManager has no user info.
     */
    private fun getLogin(context: Context): String? {
        return UserManager(context, null).userInfo?.login
    }

}
