/*
 * Zeroes the shared drag total at drag start; the start position is ignored because only deltas
 * matter.
 */
package com.drarinix.cbzconverter

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class ResetDragOffset(
    private val accumulatedDrag: MutableState<Float>
) : (Offset) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") offset: Offset) {
        accumulatedDrag.value = 0f
    }
}
