/*
 * Zeroes the shared drag total; it is used when a swipe gesture is cancelled.
 */
package com.drarinix.cbzconverter

import androidx.compose.runtime.MutableState

internal class ResetDragCallback(
    private val accumulatedDrag: MutableState<Float>
) : () -> Unit {
    override fun invoke() {
        accumulatedDrag.value = 0f
    }
}
