/*
 * Sets one URI's selection on or off in the view model; the Mihon card uses it for single entries.
 */
package com.drarinix.cbzconverter

import android.net.Uri

import com.drarinix.cbzconverter.backend.MainViewModel

internal class UriSelectionHandler(
    private val viewModel: MainViewModel
) : (Uri, Boolean) -> Unit {
    override fun invoke(uri: Uri, isSelected: Boolean) {
        viewModel.setFileSelection(uri, isSelected)
    }
}
