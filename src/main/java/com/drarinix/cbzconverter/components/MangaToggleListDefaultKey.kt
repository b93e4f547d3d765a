/*
 * A key function that returns null for any item it receives.
 */
package com.drarinix.cbzconverter.components

internal object MangaToggleListDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
