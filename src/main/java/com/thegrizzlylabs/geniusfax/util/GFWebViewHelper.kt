/*
 * Reuses the shared web view helper and only sets its toolbar color.
 */
package com.thegrizzlylabs.geniusfax.util

import android.content.Context

import com.thegrizzlylabs.common.WebViewHelper
import com.thegrizzlylabs.geniusfax.R

class GFWebViewHelper(context: Context) : WebViewHelper(context) {
    override fun getToolbarColor(): Int {
        // This is a color resource ID, not a resolved color value.
        return R.color.light_gray
    }
}
