/*
 * Draws one row of the manga list as a full-width card and keeps that row's expanded flag in
 * saveable state. The entry is looked up by index. Its expanded flag goes to
 * MangaToggleListCardContent together with the shared selection set and both toggle callbacks. The
 * card content reports expand changes back through a lambda that writes the flag.
 */
package com.drarinix.cbzconverter.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drarinix.cbzconverter.backend.MihonMangaEntry

internal class MangaToggleListItemContent(
    private val items: List<MihonMangaEntry>,
    private val selectedUriSet: Set<String>,
    private val onToggleGroup: (MihonMangaEntry, Boolean) -> Unit,
    private val onToggleSingle: (MihonMangaEntry, Boolean) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val group = items[index]
        val chapter = group.files.firstOrNull()
        // The expanded state is keyed by the first file's URI, falling back to the entry name
        val chapterKey = chapter?.uri?.toString() ?: group.name
        // When chapterKey changes, the saved flag is dropped and the initializer runs again, so
        // the row starts collapsed; otherwise the flag survives recomposition and saved-state
        // restore.
        var expanded by rememberSaveable(chapterKey, init = MangaToggleListExpandedState)

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            shape = CardDefaults.shape
        ) {
            MangaToggleListCardContent(
                group = group,
                expanded = expanded,
                selectedUriSet = selectedUriSet,
                onToggleGroup = onToggleGroup,
                onToggleSingle = onToggleSingle,
                onExpandedChange = { expanded = it }
            )
        }
    }
}
