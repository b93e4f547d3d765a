/*
 * Holds reusable composable lambdas for fixed UI content: a delete icon described for
 * accessibility as clearing a selection, a placeholder text and three labels. Being top-level
 * values, each is created once and shared.
 */
package com.drarinix.cbzconverter

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val clearSelectionIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Delete, "Clear selection")
}

/**
 * The ColumnScope receiver means this can only be passed where column-scoped content is expected.
 */
internal val noSelectionText: @Composable ColumnScope.() -> Unit = {
    Text("None", Modifier.fillMaxWidth().padding(12.dp))
}
/**
 * The RowScope receiver fits row-scoped slots, such as a Material button's content.
 */
internal val exportText: @Composable RowScope.() -> Unit = {
    Text("Export")
}
internal val sendToKindleText: @Composable RowScope.() -> Unit = {
    Text("Send to Kindle")
}
internal val openFileExplorerText: @Composable RowScope.() -> Unit = {
    Text("Open File Explorer")
}
