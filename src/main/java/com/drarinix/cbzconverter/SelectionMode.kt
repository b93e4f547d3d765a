package com.drarinix.cbzconverter

/** Where the files come from: Mihon's downloads or picked by hand. */
internal enum class SelectionMode { Mihon, Manual }
