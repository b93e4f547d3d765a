/*
 * A factory that returns a fresh MutableState holding false, so each row's expanded flag starts
 * collapsed.
 */
package com.drarinix.cbzconverter.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object MangaToggleListExpandedState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
