package com.drarinix.cbzconverter.components

/**
 * Ignores its argument and always returns null for any item.
 */
internal object MangaToggleListDefaultKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
