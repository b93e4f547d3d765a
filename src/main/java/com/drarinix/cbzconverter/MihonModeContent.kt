/*
 * Holds the screen state and callbacks needed to draw the file-selection card. When invoked, it
 * shows either the Mihon card or the manual-picker card, depending on the mode passed in. The mode
 * is an argument rather than a field, so one instance can render either card. Selection changes
 * from the Mihon card and file picks from the manual card both reach the same view model through
 * small callback classes.
 */
package com.drarinix.cbzconverter

import android.net.Uri

import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable

import com.drarinix.cbzconverter.backend.MainViewModel
import com.drarinix.cbzconverter.backend.MihonMangaEntry
import com.drarinix.cbzconverter.components.ManualSelectionCard
import com.drarinix.cbzconverter.components.MihonSelectionCard

internal class MihonModeContent(
    private val mihonDirectoryUri: Uri?,
    private val isCurrentlyConverting: Boolean,
    private val onSelectMihonDirectory: () -> Unit,
    private val isLoadingMihonManga: Boolean,
    private val mihonLoadProgress: Float,
    private val mihonManga: List<MihonMangaEntry>,
    private val selectedFilesUri: List<Uri>,
    private val selectedFileName: String?,
    private val viewModel: MainViewModel,
    private val activity: ComponentActivity,
    private val filePickerLauncher: ManagedActivityResultLauncher<Array<String>, List<Uri>>
) {
    @Composable
    operator fun invoke(selectionMode: SelectionMode) {
        // Each call builds fresh callback objects bound to the view model, and nothing is cached
        // between recompositions.
        when (selectionMode) {
            SelectionMode.Mihon -> {
                MihonSelectionCard(
                    mihonDirectoryUri = mihonDirectoryUri,
                    isConverting = isCurrentlyConverting,
                    onChooseDirectory = onSelectMihonDirectory,
                    isLoading = isLoadingMihonManga,
                    loadProgress = mihonLoadProgress,
                    mangaEntries = mihonManga,
                    selectedUris = selectedFilesUri,
                    onSelectionChange = UriSelectionHandler(viewModel),
                    onBulkSelectionChange = UrisSelectionHandler(viewModel)
                )
            }

            SelectionMode.Manual -> {
                // The manual card gets no selection callbacks; it only offers the picker, which
                // goes through the view model's permission-and-pick call.
                ManualSelectionCard(
                    selectedFileName = selectedFileName,
                    selectedFilesUri = selectedFilesUri,
                    isConverting = isCurrentlyConverting,
                    onPickFile = PickFilesAction(viewModel, activity, filePickerLauncher)
                )
            }
        }
    }
}
