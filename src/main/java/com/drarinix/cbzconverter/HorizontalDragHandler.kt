/*
 * Connects one horizontal swipe detector to a shared drag total. Start and cancel reset the total,
 * each move adds to it, and release may toggle the selection mode.
 */
package com.drarinix.cbzconverter

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal class HorizontalDragHandler(
    private val accumulatedDrag: MutableState<Float>,
    private val thresholdPx: Float,
    private val selectionMode: MutableState<SelectionMode>
) {
    /**
     * This is an extension on PointerInputScope, so callers must have that scope as receiver
     * before calling invoke.
     */
    suspend fun PointerInputScope.invoke() {
        detectHorizontalDragGestures(
            onDragStart = ResetDragOffset(accumulatedDrag),
            onDragEnd = DragReleaseAction(thresholdPx, accumulatedDrag, selectionMode),
            onDragCancel = ResetDragCallback(accumulatedDrag),
            onHorizontalDrag = AccumulateDragAction(accumulatedDrag)
        )
    }
}
