/*
 * Renders the selected-files list for a card's column. It passes the URIs and three callbacks, all
 * routed to the same view model: info lookup, reorder by index, and setting a file's selection to
 * false.
 */
package com.drarinix.cbzconverter

import android.net.Uri

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.drarinix.cbzconverter.backend.MainViewModel
import com.drarinix.cbzconverter.components.SelectedFilesList

internal class SelectedFilesCardContent(
    private val selectedFilesUri: List<Uri>,
    private val viewModel: MainViewModel
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        SelectedFilesList(
            selectedFilesUri = selectedFilesUri,
            selectedFileInfoProvider = SelectedFileInfoLookup(viewModel),
            onMoveFile = MoveFileAction(viewModel),
            onSelectFile = SelectFileAction(viewModel)
        )
    }
}
