/*
 * Forwards a reorder of the selected-file list, from one index to another, to the view model.
 */
package com.drarinix.cbzconverter

import com.drarinix.cbzconverter.backend.MainViewModel

internal class MoveFileAction(
    private val viewModel: MainViewModel
) : (Int, Int) -> Unit {
    override fun invoke(fromIndex: Int, toIndex: Int) {
        viewModel.moveSelectedFile(fromIndex, toIndex)
    }
}
