/*
 * Compose pieces for choosing files. Two source cards share one layout: Mihon with its folder,
 * progress and manga list, and Manual with its pick button. They are followed by a manga row with
 * its chapters and a list of the selected files. The cards hold no state. They get lists and
 * callbacks, compare selections by URI string, and pass user actions back as URI and selected-flag
 * pairs for the view model to apply.
 */
package com.drarinix.cbzconverter.components

import android.net.Uri
import android.provider.DocumentsContract

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.drarinix.cbzconverter.backend.MihonMangaEntry
import com.drarinix.cbzconverter.backend.SelectedFileInfo

/** The Mihon source: the chosen folder, its loading progress and its mangas. */
@Composable
internal fun MihonSelectionCard(
    mihonDirectoryUri: Uri?,
    isConverting: Boolean,
    onChooseDirectory: () -> Unit,
    isLoading: Boolean,
    loadProgress: Float,
    mangaEntries: List<MihonMangaEntry>,
    selectedUris: List<Uri>,
    onSelectionChange: (Uri, Boolean) -> Unit,
    onBulkSelectionChange: (List<Uri>, Boolean) -> Unit
) {
    // The selection becomes a set of URI strings for quick lookup. Toggling a manga passes all its
    // chapter URIs in one bulk change.
    val itemContent = MangaToggleListItemContent(
        mangaEntries, selectedUris.map { it.toString() }.toSet(),
        { group, isSelected -> onBulkSelectionChange(group.files.map { it.uri }, isSelected) },
        { chapter, isSelected -> onSelectionChange(chapter.uri, isSelected) }
    )
    // Shows the raw tree document id, such as primary:Mihon.
    val folder = mihonDirectoryUri?.let { "Folder: " + DocumentsContract.getTreeDocumentId(it) }
    SourceCard("Mihon", folder ?: "No folder chosen", "Choose folder", !isConverting, onChooseDirectory) {
        // Shown only while loading, above the list.
        if (isLoading) LinearProgressIndicator({ loadProgress })
        // Capped at 400 dp because the screen's column scrolls vertically, and Compose rejects a
        // lazy list given unbounded height inside a vertical scroll.
        LazyColumn(Modifier.heightIn(max = 400.dp)) {
            // Items are keyed by URI, so rows keep their state when the list changes.
            items(
                mangaEntries.size,
                MangaToggleListItemKey({ it.uri }, mangaEntries),
                MangaToggleListContentType(MangaToggleListDefaultKey, mangaEntries)
            ) { itemContent(this, it) }
        }
    }
}

/** The manual source: the pick button and the first selected file's name. */
@Composable
internal fun ManualSelectionCard(selectedFileName: String?, selectedFilesUri: List<Uri>, isConverting: Boolean, onPickFile: () -> Unit) {
    // Names only the first selected file, with the total count.
    val selected = selectedFileName?.let { "Selected: $it (${selectedFilesUri.size} files)" }
    SourceCard("Manual", selected ?: "No file selected", "Pick files", !isConverting, onPickFile) {}
}

/**
 * Shared card layout; the action button is disabled while a conversion runs.
 */
@Composable
private fun SourceCard(title: String, status: String, action: String, enabled: Boolean, onAction: () -> Unit, content: @Composable () -> Unit) {
    Card {
        Column(Modifier.padding(12.dp)) {
            Text(title)
            Text(status)
            Button(onAction, enabled = enabled) { Text(action) }
            content()
        }
    }
}

/** A manga, checked when all its chapters are selected, and expanded its chapters. */
@Composable
internal fun MangaToggleListCardContent(
    group: MihonMangaEntry,
    expanded: Boolean,
    selectedUriSet: Set<String>,
    onToggleGroup: (MihonMangaEntry, Boolean) -> Unit,
    onToggleSingle: (MihonMangaEntry, Boolean) -> Unit,
    onExpandedChange: (Boolean) -> Unit
) {
    // Checked only when every chapter is selected. Toggling a partly selected manga passes true
    // and so selects all its chapters. all() is true for an empty chapter list, but the view model
    // never lists such a manga.
    ToggleRow(group.name, group.files.all { it.uri.toString() in selectedUriSet }, { onToggleGroup(group, it) }) {
        TextButton({ onExpandedChange(!expanded) }) { Text(if (expanded) "Collapse" else "Expand") }
    }
    if (expanded) {
        // Chapters toggle one by one, and only while the manga is expanded.
        for (chapter in group.files) ToggleRow(chapter.name, chapter.uri.toString() in selectedUriSet, { onToggleSingle(chapter, it) }) {}
    }
}

@Composable
private fun ToggleRow(name: String, checked: Boolean, onToggle: (Boolean) -> Unit, end: @Composable () -> Unit) {
    // The whole row is the toggle and carries its checked state. The checkbox gets no handler of
    // its own, so a tap anywhere toggles once.
    Row(Modifier.toggleable(checked, onValueChange = onToggle), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked, null)
        Text(name, Modifier.weight(1f))
        end()
    }
}

/** Each selected file and its size: tap its name to drop it, Up and Down move it. */
@Composable
internal fun SelectedFilesList(
    selectedFilesUri: List<Uri>,
    selectedFileInfoProvider: (Uri) -> SelectedFileInfo?,
    onMoveFile: (Int, Int) -> Unit,
    onSelectFile: (Uri) -> Unit
) {
    // Rows follow selection order, so index is also the position used by the move buttons.
    selectedFilesUri.forEachIndexed { index, uri ->
        val info = selectedFileInfoProvider(uri)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Falls back to the URI text when no info was read; tapping the name removes the file
            // from the selection.
            Text(info?.name ?: "$uri", Modifier.weight(1f).clickable { onSelectFile(uri) }.padding(8.dp))
            // Shows 0 B when the size is unknown.
            Text("${info?.size ?: 0} B")
            // Moves to index -1 or past the end are ignored by the view model's range check.
            TextButton({ onMoveFile(index, index - 1) }) { Text("Up") }
            TextButton({ onMoveFile(index, index + 1) }) { Text("Down") }
        }
    }
}
