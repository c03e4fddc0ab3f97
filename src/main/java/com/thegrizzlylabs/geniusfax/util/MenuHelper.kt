/*
 * Menu utilities: tint every icon in a menu, inflate the shared options menu, and handle its help
 * item. A caller inflates with addCommonOptionsMenu, then passes selections to
 * handleCommonOptionsMenu.
 */
package com.thegrizzlylabs.geniusfax.util

import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.thegrizzlylabs.geniusfax.R
import com.thegrizzlylabs.geniusfax.ui.help.SupportHelperFactory

object MenuHelper {

    @JvmStatic
    fun colorMenuItems(context: Context, menu: Menu, colorId: Int) {
        for (i in 0 until menu.size()) {
            val menuItem = menu.getItem(i)
            val colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(context, colorId), BlendModeCompat.SRC_ATOP)
            // mutate keeps the tint from spreading to other users of the same drawable; items
            // without an icon are skipped.
            menuItem.icon?.mutate()?.colorFilter = colorFilter
        }
    }

    @JvmStatic
    fun addCommonOptionsMenu(inflater: MenuInflater, menu: Menu?) {
        inflater.inflate(R.menu.options_menu_common, menu)
    }

    @JvmStatic
    fun handleCommonOptionsMenu(context: Context, item: MenuItem): Boolean =
        when (item.itemId) {
            // Opens help through a support helper that is created for each click.
            R.id.menu_help -> {
                SupportHelperFactory().createHelper(context).openHelp()
                true
            }

            else -> false
        }
}
