/*
 * Sums horizontal drag deltas into shared state and serves as the move callback of the swipe
 * detector.
 */
package com.drarinix.cbzconverter

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange

internal class AccumulateDragAction(
    private val accumulatedDrag: MutableState<Float>
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") change: PointerInputChange, dragAmount: Float) {
        // Signed sum, so moves in opposite directions cancel out.
        accumulatedDrag.value += dragAmount
    }
}
