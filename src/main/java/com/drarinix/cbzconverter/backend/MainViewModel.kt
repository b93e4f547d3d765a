/*
 * Holds the screen's state and does its file work. It keeps the ordered selection, reads a name
 * and size for each picked URI, scans a Mihon folder on the IO dispatcher, and exports the
 * selection as one EPUB in Downloads. All selection changes funnel through
 * updateSelectedFileUrisFromUserInput, which removes duplicates and fills the info cache. export
 * reads each CBZ with EpubWriter.pages before writing them with EpubWriter.write. sendToKindle
 * needs lastExport, which only export sets.
 */
package com.drarinix.cbzconverter.backend

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.provider.Settings
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Holds the selection, loads Mihon's downloads and exports the selected CBZ files as one EPUB. */
internal class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val resolver = application.contentResolver
    /**
     * A cache by URI; entries are never removed, so reselecting a file needs no second query.
     */
    private val fileInfos = mutableMapOf<Uri, SelectedFileInfo>()
    var mihonDirectoryUri by mutableStateOf<Uri?>(null)
    var isLoadingMihonManga by mutableStateOf(false)
    var mihonLoadProgress by mutableStateOf(0f)
    var mihonManga by mutableStateOf(emptyList<MihonMangaEntry>())
    var selectedFilesUri by mutableStateOf(emptyList<Uri>())
    var isCurrentlyConverting by mutableStateOf(false)
    var lastExport by mutableStateOf<File?>(null)
    /**
     * Null when nothing is selected or the first file's info could not be read.
     */
    val selectedFileName get() = selectedFilesUri.firstOrNull()?.let { fileInfos[it]?.name }

    fun getSelectedFileInfo(uri: Uri) = fileInfos[uri]

    /**
     * distinct keeps the first occurrence, so one, two, three, one becomes one, two, three. Only
     * new URIs are queried, and a failed query adds no entry.
     */
    fun updateSelectedFileUrisFromUserInput(uris: List<Uri>) {
        selectedFilesUri = uris.distinct()
        for (uri in selectedFilesUri) if (uri !in fileInfos) readInfo(uri)?.let { fileInfos[uri] = it }
    }

    fun setFileSelection(uri: Uri, isSelected: Boolean) = setFilesSelection(listOf(uri), isSelected)

    /**
     * Selecting appends, and repeats are then dropped; deselecting removes every listed URI.
     */
    fun setFilesSelection(uris: List<Uri>, isSelected: Boolean) =
        updateSelectedFileUrisFromUserInput(if (isSelected) selectedFilesUri + uris else selectedFilesUri - uris.toSet())

    fun moveSelectedFile(fromIndex: Int, toIndex: Int) {
        // Out-of-range moves do nothing, so Up on the first row and Down on the last are ignored.
        if (fromIndex !in selectedFilesUri.indices || toIndex !in selectedFilesUri.indices) return
        // Example: [a, b, c] moving 2 to 1 removes c and reinserts it at 1, giving [a, c, b].
        selectedFilesUri = selectedFilesUri.toMutableList().apply { add(toIndex, removeAt(fromIndex)) }
    }

    /**
     * Anything but a file URI is asked for its display name and size, read as columns 0 and 1. A
     * null or empty cursor gives null.
     */
    private fun readInfo(uri: Uri) = if (uri.scheme == "file") File(uri.path!!).run { SelectedFileInfo(name, length()) }
    else resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use {
        if (it.moveToFirst()) SelectedFileInfo(it.getString(0), it.getLong(1)) else null
    }

    fun checkPermissionAndSelectFileAction(activity: ComponentActivity, launcher: ManagedActivityResultLauncher<Array<String>, List<Uri>>) {
        // Without all-files access, the settings page for this package opens instead of the
        // picker.
        if (Environment.isExternalStorageManager()) launcher.launch(arrayOf("application/vnd.comicbook+zip", "application/zip"))
        else activity.startActivity(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:${activity.packageName}")))
    }

    /** Loads <folder>/downloads/<source>/<manga>/<chapter>.cbz in name order. */
    fun selectMihonDirectory(uri: Uri) {
        // Set before the background work starts, so the progress bar shows at once.
        mihonDirectoryUri = uri
        isLoadingMihonManga = true
        mihonLoadProgress = 0f
        viewModelScope.launch(Dispatchers.IO) {
            // A tree id such as primary:Mihon gives the folder path Mihon under external storage.
            val folder = DocumentsContract.getTreeDocumentId(uri).substringAfter(':')
            // A missing folder lists as null, treated as empty.
            val sources = File(Environment.getExternalStorageDirectory(), "$folder/downloads").listFiles().orEmpty()
            // Manga folders of all sources are merged and sorted by folder name alone.
            val mangaDirs = sources.flatMap { it.listFiles().orEmpty().asList() }.sortedBy { it.name }
            mihonManga = mangaDirs.mapIndexedNotNull { index, dir ->
                val chapters = dir.listFiles { file -> file.name.endsWith(".cbz", true) }.orEmpty().sortedBy { it.name }
                // Mangas without CBZ files are dropped but still count, so four folders step
                // through 0.25, 0.5, 0.75 and 1. With no folders, progress stays 0.
                mihonLoadProgress = (index + 1f) / mangaDirs.size
                MihonMangaEntry(dir.name, Uri.fromFile(dir), chapters.map { MihonMangaEntry(it.name, Uri.fromFile(it)) })
                    .takeIf { chapters.isNotEmpty() }
            }
            isLoadingMihonManga = false
        }
    }

    fun export() {
        // An empty selection returns before any state changes.
        val uris = selectedFilesUri.ifEmpty { return }
        // The first file's name without its extension, such as first for first.cbz; "book" if that
        // name is unknown.
        val title = selectedFileName?.substringBeforeLast('.') ?: "book"
        isCurrentlyConverting = true
        viewModelScope.launch {
            lastExport = withContext(Dispatchers.IO) {
                // All pages of all files are held in memory, each input closed once read; a name
                // falls back to the URI text.
                val books = uris.map { (fileInfos[it]?.name ?: "$it") to resolver.openInputStream(it)!!.use(EpubWriter::pages) }
                val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
                // An existing file with this name is overwritten.
                File(downloads, "$title.epub").apply { outputStream().use { EpubWriter.write(it, title, books) } }
            }
            // Back on the main dispatcher here, so the toast can be shown.
            isCurrentlyConverting = false
            Toast.makeText(getApplication(), "Saved to ${lastExport!!.path}", Toast.LENGTH_LONG).show()
        }
    }

    fun sendToKindle(activity: ComponentActivity) {
        // Returns when nothing has been exported yet; the URI authority is the package name plus
        // .provider.
        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.provider", lastExport ?: return)
        val intent = Intent(Intent.ACTION_SEND).setType("application/epub+zip").setPackage("com.amazon.kindle")
        // The Kindle app gets temporary read access to the shared URI.
        activity.startActivity(intent.putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }
}

/** A manga folder of Mihon's downloads with its chapters, or a chapter. */
internal data class MihonMangaEntry(val name: String, val uri: Uri, val files: List<MihonMangaEntry> = emptyList())

/** A selected file's display name and size in bytes. */
internal data class SelectedFileInfo(val name: String, val size: Long)
