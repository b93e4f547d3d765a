/*
 * Builds the single Compose screen: a swipeable source card, a collapsible list of selected files,
 * and buttons to export, send to Kindle and open Downloads. All data lives in MainViewModel, whose
 * Compose state redraws the screen. The screen itself holds only which source card is shown and
 * whether the list is expanded. Picker results go back into the view model, which then updates the
 * lists drawn here.
 */
package com.drarinix.cbzconverter

import android.app.DownloadManager
import android.content.Intent
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import com.drarinix.cbzconverter.backend.MainViewModel

/** The start: source card, selected files and export buttons. */
internal class MainActivity : ComponentActivity() {
    /**
     * Scoped to the activity, so the test reads the same instance the screen uses.
     */
    internal val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val vm = viewModel
            // Both flags survive recreation through rememberSaveable; the screen opens on the
            // Mihon card with the file list expanded.
            val selectionMode = rememberSaveable { mutableStateOf(SelectionMode.Mihon) }
            val expanded = rememberSaveable { mutableStateOf(true) }
            // The swipe threshold is 100 dp converted to pixels for the current density, so the
            // drag needed is the same physical length on any screen.
            val thresholdPx = with(LocalDensity.current) { 100.dp.toPx() }
            // Rebuilt only when the threshold changes; it holds the selectionMode state, so a long
            // enough horizontal drag can change the card shown.
            val dragHandler = remember(thresholdPx) { HorizontalDragHandler(mutableStateOf(0f), thresholdPx, selectionMode) }
            // A cancelled folder pick yields null and is ignored.
            val directoryPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { it?.let(vm::selectMihonDirectory) }
            // A cancelled pick yields an empty list, which keeps the current selection instead of
            // clearing it.
            val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) {
                if (it.isNotEmpty()) vm.updateSelectedFileUrisFromUserInput(it)
            }
            MaterialTheme {
                Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), Arrangement.spacedBy(8.dp)) {
                    // Keyed on dragHandler, so the gesture loop restarts whenever a new handler is
                    // built.
                    Column(Modifier.pointerInput(dragHandler) { with(dragHandler) { invoke() } }) {
                        MihonModeContent(
                            vm.mihonDirectoryUri, vm.isCurrentlyConverting, { directoryPicker.launch(null) },
                            vm.isLoadingMihonManga, vm.mihonLoadProgress, vm.mihonManga, vm.selectedFilesUri,
                            vm.selectedFileName, vm, this@MainActivity, filePicker
                        )(selectionMode.value)
                    }
                    Card {
                        Row {
                            Text(
                                "Selected files (${vm.selectedFilesUri.size})",
                                Modifier.weight(1f).clickable(onClick = ToggleExpandedAction(expanded)).padding(12.dp)
                            )
                            IconButton(ClearSelectionAction(vm), content = clearSelectionIcon)
                        }
                        // An empty selection shows the placeholder whatever the expanded flag
                        // says.
                        if (vm.selectedFilesUri.isEmpty()) noSelectionText() else if (expanded.value) SelectedFilesCardContent(vm.selectedFilesUri, vm)(this)
                    }
                    // Disabled while a conversion runs, so a second export cannot start on top of
                    // the first.
                    Button(vm::export, enabled = !vm.isCurrentlyConverting, content = exportText)
                    // Enabled only once an export has produced a file.
                    Button({ vm.sendToKindle(this@MainActivity) }, enabled = vm.lastExport != null, content = sendToKindleText)
                    Button({ startActivity(Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)) }, content = openFileExplorerText)
                }
            }
        }
    }
}
