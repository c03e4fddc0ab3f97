/*
 * Lists the four screen edges that can turn system-bar insets into padding, plus shared EnumSet
 * presets for common combinations of edges.
 */
package com.thegrizzlylabs.common.ui

import java.util.EnumSet

enum class InsetEdge {
    Top,
    Bottom,
    Right,
    Left,
    ;

    companion object {

        @JvmField
        val None: EnumSet<InsetEdge> = EnumSet.noneOf(InsetEdge::class.java)
        @JvmField
        val Sides: EnumSet<InsetEdge> = EnumSet.of(Right, Left)
        @JvmField
        val SidesAndBottom: EnumSet<InsetEdge> = EnumSet.of(Right, Left, Bottom)
        @JvmField
        val All: EnumSet<InsetEdge> = EnumSet.allOf(InsetEdge::class.java)

    }
}
