/*
 * When a drag is released, flips between the two selection modes if the swipe's total distance
 * reached the threshold, then resets the total.
 */
package com.drarinix.cbzconverter

import androidx.compose.runtime.MutableState

import kotlin.math.abs

internal class DragReleaseAction(
    private val thresholdPx: Float,
    private val accumulatedDrag: MutableState<Float>,
    private val selectionMode: MutableState<SelectionMode>
) : () -> Unit {
    override fun invoke() {
        // Switch between the two modes once the swipe went far enough
        if (abs(accumulatedDrag.value) >= thresholdPx) {
            selectionMode.value = if (selectionMode.value == SelectionMode.Mihon) {
                SelectionMode.Manual
            } else {
                SelectionMode.Mihon
            }
        }
        // Reset on every release, toggled or not, so the next gesture starts from zero.
        accumulatedDrag.value = 0f
    }
}
