/*
 * Flips a shared expanded flag, so repeated calls alternate between open and closed.
 */
package com.drarinix.cbzconverter

import androidx.compose.runtime.MutableState

internal class ToggleExpandedAction(
    private val expanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        expanded.value = !expanded.value
    }
}
