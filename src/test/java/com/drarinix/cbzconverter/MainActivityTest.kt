/*
 * Robolectric UI tests that run the real activity and view model and drive them through the
 * visible texts. Picker answers are fed back as activity results. CBZ files are written on the
 * fly, each entry holding one byte, its own first letter. An export can then be checked by reading
 * the EPUB back and joining those bytes. External storage and public Downloads point at the same
 * folder, so the Mihon scan and the export both use paths the test can build.
 */
package com.drarinix.cbzconverter

import android.app.Activity
import android.app.AppOpsManager
import android.app.DownloadManager
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.Settings

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.swipe

import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
internal class MainActivityTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val viewModel get() = rule.activity.viewModel
    private val shadow get() = shadowOf(rule.activity)

    @Before
    fun storageAsOnADevice() {
        ShadowEnvironment.addExternalDir("sdcard")
        // Downloads resolves under the same external folder, so the exported EPUB is a plain File
        // the test can open.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
    }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * Swipes horizontally from the node's center by distance pixels.
     */
    private fun drag(on: String, distance: Float) = rule.onNodeWithText(on).performTouchInput { swipe(center, center.copy(x = centerX + distance)) }

    /**
     * Answers the last activity started for a result. The clip data holds the first URI twice, and
     * the view model's distinct drops the repeat.
     */
    private fun answer(vararg uris: Uri) = shadow.receiveResult(
        shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK,
        Intent().setData(uris[0]).apply { clipData = ClipData.newRawUri(null, uris[0]).apply { uris.forEach { addItem(ClipData.Item(it)) } } }
    )

    /** Picks each file, written as a CBZ whose entries hold their first letter. */
    private fun pick(vararg files: Pair<String, List<String>>) = files.map { (name, entries) ->
        val file = File(rule.activity.filesDir, name)
        // write(Int) keeps the low byte, so entry b.png holds the single byte b.
        ZipOutputStream(file.outputStream()).use { zip -> entries.forEach { zip.putNextEntry(ZipEntry(it)); zip.write(it[0].code) } }
        Uri.fromFile(file)
    }.also {
        // A 200-pixel swipe switches to the Manual card before picking.
        drag("Mihon", 200f)
        click("Pick files")
        answer(*it.toTypedArray())
    }

    @Test
    fun startShowsTheScreenAndALongSwipeSwitchesTheSource() {
        println(rule.onRoot().printToString())
        // "None" is the list placeholder for an empty selection.
        listOf("None", "Export", "Send to Kindle", "Open File Explorer").forEach { rule.onNodeWithText(it).assertExists() }
        drag("Mihon", 200f)
        drag("Manual", -200f)
        // A 50-pixel swipe must leave the Mihon card in place, since the next drag still finds
        // "Mihon".
        drag("Mihon", 50f)
        drag("Mihon", 200f)
        rule.onNodeWithText("Pick files").assertExists()
    }

    @Test
    fun mihonFolderListsMangasWhoseChaptersAreSelectedInOrderOnce() {
        // Files are made out of order, and the scan must sort them: A lists a1 before a2.
        val (a2, a1, b1, b2) = listOf("A/a2", "A/a1", "B/b1", "B/b2").map {
            File(Environment.getExternalStorageDirectory(), "Mihon/downloads/source/$it.cbz").apply { parentFile!!.mkdirs(); writeText("") }
        }.map(Uri::fromFile)
        click("Choose folder")
        // The tree id primary:Mihon makes the view model scan Mihon/downloads.
        answer(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMihon"))
        rule.waitUntil { viewModel.mihonLoadProgress == 1f && !viewModel.isLoadingMihonManga }
        // Checking A selects both chapters in name order.
        click("A").assertIsOn()
        assertEquals(listOf(a1, a2), viewModel.selectedFilesUri)
        // Index 1 is the Expand button of manga B.
        rule.onAllNodesWithText("Expand")[1].performClick()
        click("b2.cbz")
        // B is off with only b2 chosen; checking it adds b1 and b2, and b2 is kept once at its
        // earlier place.
        rule.onNodeWithText("B").assertIsOff().performClick()
        // Unchecking A leaves b2 then b1, the order the selection grew.
        click("A").assertIsOff()
        assertEquals(listOf(b2, b1), viewModel.selectedFilesUri)
    }

    @Test
    fun manualPickListsMovesDropsClearsAndNeedsStorageAccess() {
        // one.cbz is picked twice with the same URI and counts once, leaving three files.
        val (one, two) = pick("one.cbz" to listOf(), "two.cbz" to listOf("x"), "three.cbz" to listOf(), "one.cbz" to listOf())
        rule.onNodeWithText("Selected: one.cbz (3 files)").assertExists()
        rule.onNodeWithText("${File(two.path!!).length()} B").assertExists()
        // Up on the first row does nothing; Down then gives two, one, three.
        rule.onAllNodesWithText("Up")[0].performClick()
        rule.onAllNodesWithText("Down")[0].performClick()
        // Tapping a name drops that file, leaving two then one.
        click("three.cbz")
        assertEquals(listOf(two, one), viewModel.selectedFilesUri)
        // The header tap collapses the list, hiding the names.
        click("Selected files (2)")
        rule.onNodeWithText("two.cbz").assertDoesNotExist()
        rule.onNodeWithContentDescription("Clear selection").performClick()
        rule.onNodeWithText("None").assertExists()
        // Denying all-files access makes Pick files open the settings page.
        shadowOf(rule.activity.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, rule.activity.applicationInfo.uid, rule.activity.packageName, AppOpsManager.MODE_IGNORED
        )
        click("Pick files")
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadow.nextStartedActivityForResult.intent.action)
    }

    @Test
    fun exportWritesOneEpubOfThePagesInOrderForKindleAndDownloads() {
        val book = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "first.epub")
        click("Export")
        // Exporting with nothing selected writes no file.
        assertEquals(null, book.parentFile!!.listFiles()?.firstOrNull())
        // ComicInfo.xml and the folder entry d/ are skipped. Pages sort per book to a, b and then
        // c, z, and the title comes from first.cbz.
        pick("first.cbz" to listOf("b.png", "ComicInfo.xml", "d/", "a.JPG"), "second.cbz" to listOf("z.webp", "c.gif"))
        click("Export")
        rule.waitUntil { !viewModel.isCurrentlyConverting }
        ZipFile(book).use { zip ->
            fun read(name: String) = zip.getInputStream(zip.getEntry(name)).readBytes().decodeToString()
            assertEquals("mimetype" to ZipEntry.STORED, zip.entries().nextElement().run { name to method })
            // Follows the spine ids to the page files, then each page's image, whose single bytes
            // join to "abcz".
            val pages = Regex("idref=\"(\\w+)").findAll(read("book.opf")).map { read(it.groupValues[1] + ".xhtml") }
            assertEquals("abcz", pages.joinToString("") { read(Regex("src=\"([^\"]+)").find(it)!!.groupValues[1]) })
        }
        click("Send to Kindle")
        val send = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_SEND to "com.amazon.kindle", send.action to send.`package`)
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The shared stream must return exactly the exported file's bytes.
        assertArrayEquals(book.readBytes(), rule.activity.contentResolver.openInputStream(stream)!!.readBytes())
        click("Open File Explorer")
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadow.nextStartedActivity.action)
    }
}
