/*
 * Sets the selection of several URIs at once to the same value; the Mihon card uses it for bulk
 * changes.
 */
package com.drarinix.cbzconverter

import android.net.Uri

import com.drarinix.cbzconverter.backend.MainViewModel

internal class UrisSelectionHandler(
    private val viewModel: MainViewModel
) : (List<Uri>, Boolean) -> Unit {
    override fun invoke(uris: List<Uri>, isSelected: Boolean) {
        viewModel.setFilesSelection(uris, isSelected)
    }
}
