package com.example.android_gdu_v2

import android.view.View
import android.widget.ImageView
import android.widget.SearchView
import android.widget.Spinner
import android.widget.TextView
import appstart.AppDriver
import com.example.android_gdu_v2.View.CloudActivity
import com.example.android_gdu_v2.View.DisplayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileListTest : AppTest() {
    private val rootFolders = listOf("Documents", "Empty", "Photos")

    @Test
    fun firstLoadListsEveryPageSortedWithRows() {
        val cloud = openCloud()
        // 7 items over pages of 4, name A-Z with folders first
        assertEquals(rootFolders + listOf("beach.png", "clip.mp4", "notes.txt", "report.pdf"), names(cloud))
        val row = row(cloud, "notes.txt")
        assertEquals("notes.txt", row.findViewById<TextView>(R.id.fileResponseTextView).text)
        assertEquals("36.0 Bytes | ", row.findViewById<TextView>(R.id.fileSize).text)
        assertTrue(row.findViewById<TextView>(R.id.fileModifiedDate).text.startsWith("2024-01-10"))
        assertEquals(View.GONE, row(cloud, "Photos").findViewById<View>(R.id.fileSize).visibility)
        // each row gets its icon (an image first shows the loading placeholder)
        until { listOf("Photos", "notes.txt", "beach.png").all { row(cloud, it).findViewById<ImageView>(R.id.fileResponseImageView).drawable != null } }
    }

    @Test
    fun emptyFolderShowsHint() {
        val cloud = openCloud()
        tapRow(cloud, "Empty")
        until { cloud.findViewById<View>(R.id.cloudRecyclerEmptyView).visibility == View.VISIBLE }
        assertTrue(cloud.findViewById<TextView>(R.id.cloudRecyclerEmptyView).text.startsWith(context.getString(R.string.empty_folder_hint1)))
    }

    private fun sortBy(cloud: CloudActivity, position: Int, expected: List<String>) {
        cloud.findViewById<Spinner>(R.id.sortSpinner).setSelection(position)
        layout(cloud)
        until { names(cloud) == expected }
    }

    @Test
    fun sortSpinnerOrdersAndIsRestored() {
        val cloud = openCloud()
        val files = server.children(server.accounts.getValue(account).rootId).filter { !it.isFolder }
        sortBy(cloud, 1, rootFolders.reversed() + listOf("report.pdf", "notes.txt", "clip.mp4", "beach.png"))
        sortBy(cloud, 2, listOf("Photos", "Documents", "Empty", "clip.mp4", "beach.png", "notes.txt", "report.pdf"))
        sortBy(cloud, 3, listOf("Empty", "Documents", "Photos", "report.pdf", "notes.txt", "beach.png", "clip.mp4"))
        sortBy(cloud, 4, rootFolders + files.sortedByDescending { it.size }.map { it.name })
        sortBy(cloud, 5, rootFolders + files.sortedBy { it.size }.map { it.name })
        val again = openCloud()
        assertEquals(5, again.findViewById<Spinner>(R.id.sortSpinner).selectedItemPosition)
        assertEquals(rootFolders + files.sortedBy { it.size }.map { it.name }, names(again))
    }

    @Test
    fun foldersOpenAndGoBackUp() {
        val cloud = openCloud()
        tapRow(cloud, "Photos")
        until { names(cloud) == listOf("cat.png", "dog.png") }
        assertEquals("Photos", cloud.findViewById<TextView>(R.id.folderTitleName).text)
        assertEquals("${context.getString(R.string.list_search_holder)} Photos", cloud.findViewById<SearchView>(R.id.folderSearch).queryHint)
        assertEquals(View.VISIBLE, cloud.findViewById<View>(R.id.folderStatusBar).visibility)
        assertEquals(View.GONE, cloud.findViewById<View>(R.id.statusBar).visibility)
        cloud.findViewById<View>(R.id.folderBackBtn).performClick()
        until { names(cloud).size == 7 }
        assertEquals(View.VISIBLE, cloud.findViewById<View>(R.id.statusBar).visibility)
        tapRow(cloud, "Documents")
        until { names(cloud) == listOf("plan.txt", "scan.raw") }
        cloud.onBackPressed()
        until { names(cloud).size == 7 }
        assertFalse(cloud.isFinishing)
        // at the root: the first back press only warns, the second leaves
        cloud.onBackPressed()
        assertFalse(cloud.isFinishing)
        cloud.onBackPressed()
        assertTrue(cloud.isFinishing)
    }

    @Test
    fun searchFiltersByNameAtRootAndInFolder() {
        val cloud = openCloud()
        cloud.findViewById<SearchView>(R.id.ACSSearch).setQuery("PNG", false)
        until { names(cloud) == listOf("beach.png") }
        cloud.findViewById<SearchView>(R.id.ACSSearch).setQuery("", false)
        until { names(cloud).size == 7 }
        tapRow(cloud, "Photos")
        until { names(cloud) == listOf("cat.png", "dog.png") }
        cloud.findViewById<View>(R.id.folderSearchBtn).performClick()
        assertEquals(View.VISIBLE, cloud.findViewById<View>(R.id.folderSearchBar).visibility)
        cloud.findViewById<SearchView>(R.id.folderSearch).setQuery("Cat", false)
        until { names(cloud) == listOf("cat.png") }
        cloud.findViewById<View>(R.id.folderSearchCancel).performClick()
        assertEquals(View.GONE, cloud.findViewById<View>(R.id.folderSearchBar).visibility)
        assertEquals(View.VISIBLE, cloud.findViewById<View>(R.id.folderStatusBar).visibility)
    }

    @Test
    fun mediaOpensViewerAndOtherTypesAreRefused() {
        val cloud = openCloud()
        tapRow(cloud, "beach.png")
        val intent = nextStarted(cloud)
        assertEquals(DisplayActivity::class.java.name, intent.component!!.className)
        assertEquals("${server.url}files/${server.node("beach.png")!!.id}", intent.getStringExtra("url"))
        assertEquals("image", intent.getStringExtra("mimeType"))
        tapRow(cloud, "clip.mp4")
        assertEquals("video", nextStarted(cloud).getStringExtra("mimeType"))
        tapRow(cloud, "notes.txt")
        assertEquals(listOf(context.getString(R.string.hud_not_support_file_extension)), huds())
        assertTrue(nextStarted(cloud) == null)
        // application/octet-stream is taken for an image
        tapRow(cloud, "Documents")
        until { names(cloud).size == 2 }
        tapRow(cloud, "scan.raw")
        assertEquals("image", nextStarted(cloud).getStringExtra("mimeType"))
    }
}
