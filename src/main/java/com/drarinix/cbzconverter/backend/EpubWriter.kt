/*
 * Reads image pages out of CBZ zip archives and writes them as one EPUB 3 zip. The zip holds
 * mimetype, container, navigation, the package document, then an XHTML page and an image per page.
 * pages runs once per archive. write then numbers the pages of all books globally, so entry names
 * never clash and reading order follows list order.
 */
package com.drarinix.cbzconverter.backend

import java.io.InputStream
import java.io.OutputStream
import java.time.Instant
import java.util.UUID
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/** Turns CBZ archives' page images into one EPUB 3 book with one XHTML page an image. */
internal object EpubWriter {
    /**
     * Entries are read lazily, so each map call reads the bytes of the entry nextEntry just
     * opened. Folders and non-images are dropped by extension, then pages sort by full entry name,
     * case-sensitively. The stream stays open for the caller. Example: b.png, ComicInfo.xml, d/,
     * a.JPG give a.JPG then b.png.
     */
    fun pages(cbz: InputStream): List<Pair<String, ByteArray>> = ZipInputStream(cbz).let { zip ->
        generateSequence { zip.nextEntry }.filter { it.name.substringAfterLast('.').lowercase() in listOf("jpg", "jpeg", "png", "gif", "webp") }
            .map { it.name to zip.readBytes() }.toList().sortedBy { it.first }
    }

    /**
     * Inside put, text is ignored when bytes are given.
     */
    fun write(out: OutputStream, title: String, books: List<Pair<String, List<Pair<String, ByteArray>>>>) = ZipOutputStream(out).use { zip ->
        fun put(name: String, text: String, bytes: ByteArray = text.toByteArray()) = zip.putNextEntry(ZipEntry(name)).also { zip.write(bytes) }
        val mimetype = "application/epub+zip".toByteArray()
        // EPUB needs mimetype first and uncompressed. ZipOutputStream rejects a STORED entry
        // unless its size and CRC are set beforehand.
        zip.putNextEntry(ZipEntry("mimetype").apply {
            method = ZipEntry.STORED
            size = mimetype.size.toLong()
            crc = CRC32().apply { update(mimetype) }.value
        })
        zip.write(mimetype)
        put("META-INF/container.xml", "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>" +
            "<rootfile full-path=\"book.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>")
        // Example: pages a.JPG, b.png and then c.gif, z.webp become i0.jpg, i1.png, i2.gif,
        // i3.webp.
        val images = books.flatMap { it.second }.mapIndexed { i, (name, bytes) -> "i$i." + name.substringAfterLast('.').lowercase() to bytes }
        val xhtml = "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>$title</title></head><body>"
        var first = 0
        // first is the global index of each book's first page. Books of 2, 0 and 3 pages link to
        // p0 and p2; the empty one gets no entry.
        put("nav.xhtml", "$xhtml<nav epub:type=\"toc\"><ol>" + books.joinToString("") { (name, pages) ->
            (if (pages.isEmpty()) "" else "<li><a href=\"p$first.xhtml\">$name</a></li>").also { first += pages.size }
        } + "</ol></nav></body></html>")
        // The identifier is new on every call. The modified time is cut to whole seconds with Z
        // appended, and a jpg extension is given the image/jpeg type.
        put("book.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"id\"><metadata " +
            "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"id\">urn:uuid:${UUID.randomUUID()}</dc:identifier><dc:title>" +
            "$title</dc:title><dc:language>en</dc:language><meta property=\"dcterms:modified\">" +
            "${Instant.now().toString().take(19)}Z</meta></metadata><manifest><item id=\"nav\" href=\"nav.xhtml\" " +
            "media-type=\"application/xhtml+xml\" properties=\"nav\"/>" + images.withIndex().joinToString("") { (i, image) ->
                "<item id=\"p$i\" href=\"p$i.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"i$i\" href=\"${image.first}\" " +
                    "media-type=\"image/${image.first.substringAfter('.').replace("jpg", "jpeg")}\"/>"
            } + "</manifest><spine>" + images.indices.joinToString("") { "<itemref idref=\"p$it\"/>" } + "</spine></package>")
        // Page i shows image i, so the spine order above is the reading order.
        images.forEachIndexed { i, (image, bytes) ->
            put("p$i.xhtml", "$xhtml<img src=\"$image\" alt=\"\"/></body></html>")
            put(image, "", bytes)
        }
    }
}
