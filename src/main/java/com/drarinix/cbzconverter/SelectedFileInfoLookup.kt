/*
 * Looks up stored info for a selected file URI in the view model; the result may be null.
 */
package com.drarinix.cbzconverter

import android.net.Uri

import com.drarinix.cbzconverter.backend.MainViewModel
import com.drarinix.cbzconverter.backend.SelectedFileInfo

internal class SelectedFileInfoLookup(
    private val viewModel: MainViewModel
) : (Uri) -> SelectedFileInfo? {
    override fun invoke(uri: Uri): SelectedFileInfo? {
        return viewModel.getSelectedFileInfo(uri)
    }
}
