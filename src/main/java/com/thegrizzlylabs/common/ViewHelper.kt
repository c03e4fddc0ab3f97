/*
 * Converts dp to pixels with the display density; e.g. 16 dp at density 2.0 gives 32f.
 */
package com.thegrizzlylabs.common

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

fun Resources.toPx(dp: Int): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), displayMetrics)
}

fun Context.toPx(dp: Int): Float {
    return resources.toPx(dp)
}
