/*
 * Adds an activity extension that turns on edge-to-edge display through enableTGLEdgeToEdge,
 * handling side insets by default.
 */
package com.thegrizzlylabs.geniusfax.ui

import androidx.activity.ComponentActivity
import com.thegrizzlylabs.common.ui.InsetEdge
import com.thegrizzlylabs.common.ui.enableTGLEdgeToEdge
import java.util.EnumSet

@JvmOverloads
fun ComponentActivity.enableGFEdgeToEdge(
    handledEdges: EnumSet<InsetEdge> = InsetEdge.Sides
) {
    enableTGLEdgeToEdge(handledEdges) { false }
}
