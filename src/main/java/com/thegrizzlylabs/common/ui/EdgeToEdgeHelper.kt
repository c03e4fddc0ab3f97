/*
 * Turns on edge-to-edge drawing for an activity, with a transparent status bar and a scrimmed
 * navigation bar that both follow detectDarkMode, then pads the content view by the system-bar
 * insets. applyInsetsAsPadding installs the insets listener that sets the padding and decides
 * whether insets pass on to child views.
 */
package com.thegrizzlylabs.common.ui

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import java.util.EnumSet

@JvmOverloads
fun ComponentActivity.enableTGLEdgeToEdge(
    handledEdges: EnumSet<InsetEdge> = InsetEdge.None,
    detectDarkMode: (resources: Resources) -> Boolean = { res: Resources ->
        (res.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }
) {
    enableEdgeToEdge(
        statusBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT, detectDarkMode),
        navigationBarStyle = SystemBarStyle.auto(
            DefaultLightScrim, DefaultDarkScrim, detectDarkMode
        ),
    )

    val activityContent = window.findViewById<View>(android.R.id.content)
    activityContent.applyInsetsAsPadding(handledEdges, markInsetsAsConsumed = false)
}

@JvmOverloads
fun View.applyInsetsAsPadding(
    handledEdges: EnumSet<InsetEdge>,
    markInsetsAsConsumed: Boolean = true,
) {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        val systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Left and right padding apply only when both sides are in the set; a set holding only
        // Left changes neither. Each later step keeps the padding set before it and replaces only
        // its own edge.
        if (handledEdges.containsAll(InsetEdge.Sides)) {
            view.setPadding(systemInsets.left, view.paddingTop, systemInsets.right, view.paddingBottom)
        }
        if (handledEdges.contains(InsetEdge.Bottom)) {
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, systemInsets.bottom)
        }
        if (handledEdges.contains(InsetEdge.Top)) {
            view.setPadding(view.paddingLeft, systemInsets.top, view.paddingRight, view.paddingBottom)
        }
        when {
            // The activity call passes markInsetsAsConsumed false, so its children still receive
            // insets unless all four edges are handled.
            handledEdges == InsetEdge.All || markInsetsAsConsumed -> WindowInsetsCompat.CONSUMED
            else -> windowInsets
        }
    }
}

private const val DefaultLightScrim = 0xe6_ff_ff_ff.toInt() // (230, 255, 255, 255)
private const val DefaultDarkScrim = 0x80_1b_1b_1b.toInt() // (128, 27, 27, 27)
