/*
 * Maps a lazy-list index to the content type of the entry at that index.
 */
package com.drarinix.cbzconverter.components

import com.drarinix.cbzconverter.backend.MihonMangaEntry

internal class MangaToggleListContentType(
    private val contentType: (MihonMangaEntry) -> Any?,
    private val items: List<MihonMangaEntry>
) : (Int) -> Any? {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
