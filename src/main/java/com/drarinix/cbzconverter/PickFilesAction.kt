/*
 * Starts file picking by handing the activity and the picker launcher to the view model, which
 * then drives the launch. The launcher's result is a list of URIs.
 */
package com.drarinix.cbzconverter

import android.net.Uri

import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher

import com.drarinix.cbzconverter.backend.MainViewModel

internal class PickFilesAction(
    private val viewModel: MainViewModel,
    private val activity: ComponentActivity,
    private val filePickerLauncher: ManagedActivityResultLauncher<Array<String>, List<Uri>>
) : () -> Unit {
    override fun invoke() {
        viewModel.checkPermissionAndSelectFileAction(activity, filePickerLauncher)
    }
}
