/*
 * Maps a lazy-list index to the key the supplied lambda gives the entry at that index.
 */
package com.drarinix.cbzconverter.components

import com.drarinix.cbzconverter.backend.MihonMangaEntry

internal class MangaToggleListItemKey(
    private val key: (MihonMangaEntry) -> Any,
    private val items: List<MihonMangaEntry>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
