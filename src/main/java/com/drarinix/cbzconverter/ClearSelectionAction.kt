/*
 * Clears the whole file selection by passing an empty URI list to the view model as user input.
 */
package com.drarinix.cbzconverter

import com.drarinix.cbzconverter.backend.MainViewModel

internal class ClearSelectionAction(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.updateSelectedFileUrisFromUserInput(emptyList())
    }
}
