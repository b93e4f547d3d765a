package com.drarinix.cbzconverter.components

import android.net.Uri

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.drarinix.cbzconverter.backend.SelectedFileInfo

/** A row a selected file with its size: tap its name to drop it, Up and Down move it. */
@Composable
internal fun SelectedFilesList(
    selectedFilesUri: List<Uri>,
    selectedFileInfoProvider: (Uri) -> SelectedFileInfo?,
    onMoveFile: (Int, Int) -> Unit,
    onSelectFile: (Uri) -> Unit
) {
    selectedFilesUri.forEachIndexed { index, uri ->
        val info = selectedFileInfoProvider(uri)
        Row {
            Text(info?.name ?: "$uri", Modifier.weight(1f).clickable { onSelectFile(uri) }.padding(8.dp))
            Text("${info?.size ?: 0} B")
            TextButton({ onMoveFile(index, index - 1) }) { Text("Up") }
            TextButton({ onMoveFile(index, index + 1) }) { Text("Down") }
        }
    }
}
