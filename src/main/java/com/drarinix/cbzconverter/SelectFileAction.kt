/*
 * Given a file URI, asks the view model to set that file's selection flag to false.
 */
package com.drarinix.cbzconverter

import android.net.Uri

import com.drarinix.cbzconverter.backend.MainViewModel

internal class SelectFileAction(
    private val viewModel: MainViewModel
) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        viewModel.setFileSelection(uri, false)
    }
}
