package com.example.android_gdu_v2

import android.Manifest
import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import appstart.AppDriver
import com.example.android_gdu_v2.View.CloudActivity
import com.example.android_gdu_v2.View.ShareFileActivity
import com.google.android.material.snackbar.Snackbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class FileOpsTest : AppTest() {

    @Test
    fun optionSheetShowsFileAndItsActions() {
        val cloud = openCloud()
        val image = sheet(cloud, "beach.png")
        until { image.findViewById<ImageView>(R.id.fileImageView)!!.drawable != null }
        assertEquals("beach.png", image.findViewById<TextView>(R.id.optionFileName)!!.text)
        assertEquals("${server.node("beach.png")!!.size}.0 Bytes | 2024-04-01 16:20:00", image.findViewById<TextView>(R.id.optionFileInfoText)!!.text)
        assertEquals(View.VISIBLE, image.findViewById<View>(R.id.optionDownloadBtn)!!.visibility)
        image.dismiss()
        val text = sheet(cloud, "notes.txt")
        assertEquals(View.GONE, text.findViewById<View>(R.id.optionDownloadBtn)!!.visibility)
        assertEquals(View.VISIBLE, text.findViewById<View>(R.id.optionGetLinkBtn)!!.visibility)
        text.dismiss()
        val folder = sheet(cloud, "Photos")
        assertEquals("2024-03-01 09:00:00", folder.findViewById<TextView>(R.id.optionFileInfoText)!!.text)
        assertEquals(View.GONE, folder.findViewById<View>(R.id.optionDownloadBtn)!!.visibility)
        assertEquals(View.GONE, folder.findViewById<View>(R.id.optionGetLinkBtn)!!.visibility)
    }

    @Test
    fun renameSendsNewNameAndBlankSendsNothing() {
        val cloud = openCloud()
        sheet(cloud, "notes.txt").findViewById<View>(R.id.optionRenameBtn)!!.performClick()
        typeInAlert(R.id.newFileName, "  ")
        pressAlert(DialogInterface.BUTTON_POSITIVE)
        AppDriver.settle()
        assertTrue(server.node("notes.txt") != null)
        sheet(cloud, "notes.txt").findViewById<View>(R.id.optionRenameBtn)!!.performClick()
        typeInAlert(R.id.newFileName, "list.txt")
        pressAlert(DialogInterface.BUTTON_POSITIVE)
        until { "list.txt" in names(cloud) }
        assertTrue(context.getString(R.string.hud_rename_file_success) in huds())
        assertNull(server.node("notes.txt"))
    }

    @Test
    fun deleteAsksThenDeletes() {
        val cloud = openCloud()
        sheet(cloud, "report.pdf").findViewById<View>(R.id.optionDeleteBtn)!!.performClick()
        pressAlert(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(server.node("report.pdf") != null)
        sheet(cloud, "report.pdf").findViewById<View>(R.id.optionDeleteBtn)!!.performClick()
        pressAlert(DialogInterface.BUTTON_POSITIVE)
        until { "report.pdf" !in names(cloud) }
        assertNull(server.node("report.pdf"))
        assertEquals(View.VISIBLE, cloud.findViewById<View>(R.id.bannerLayout).visibility)
    }

    @Test
    fun getLinkSharesAndSharePageCopiesAndDeletesIt() {
        val cloud = openCloud()
        sheet(cloud, "beach.png").findViewById<View>(R.id.optionGetLinkBtn)!!.performClick()
        var intent: Intent? = null
        until { intent = nextStarted(cloud); intent != null }
        val node = server.node("beach.png")!!
        assertEquals(1, node.shareStatus)
        assertEquals(node.shareCode, intent!!.getStringExtra("shareToken"))
        assertEquals(ShareFileActivity::class.java.name, intent!!.component!!.className)
        val share = Robolectric.buildActivity(ShareFileActivity::class.java, intent).setup().get()
        assertTrue(share.findViewById<TextView>(R.id.fileShareUrl).text.endsWith("shareToken=${node.shareCode}"))
        assertEquals("beach.png", share.findViewById<TextView>(R.id.fileNameText).text)
        share.findViewById<Button>(R.id.copyLinkBtn).performClick()
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(share.findViewById<TextView>(R.id.fileShareUrl).text.toString(), clip.getItemAt(0).text.toString())
        share.findViewById<Button>(R.id.deleteLinkBtn).performClick()
        pressAlert(DialogInterface.BUTTON_POSITIVE)
        until { node.shareStatus == 0 }
        AppDriver.settle()
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertTrue(share.isFinishing)
        // coming back refreshes the list, which now shows the file unshared
        shadowOf(cloud).receiveResult(intent, android.app.Activity.RESULT_OK, Intent())
        until { (cloud.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.cloudRecyclerView).adapter as CloudFileRecyclerAdapter).filterList.first { it.name == "beach.png" }.fileShareStatus == 0 }
    }

    @Test
    fun sharedFileReusesItsCode() {
        val node = server.node("notes.txt")!!
        node.shareStatus = 1
        node.shareCode = "code123"
        val cloud = openCloud()
        sheet(cloud, "notes.txt").findViewById<View>(R.id.optionGetLinkBtn)!!.performClick()
        var intent: Intent? = null
        until { intent = nextStarted(cloud); intent != null }
        assertEquals("code123", intent!!.getStringExtra("shareToken"))
    }

    private fun lastDownload(): DownloadManager.Request? {
        val dm = shadowOf(context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        return if (dm.requestCount == 0) null else dm.getRequest(dm.requestCount - 1L)
    }

    @Test
    fun downloadWithPermissionEnqueuesTheLink() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val cloud = openCloud()
        sheet(cloud, "beach.png").findViewById<View>(R.id.optionDownloadBtn)!!.performClick()
        until { lastDownload() != null }
        assertEquals("${server.url}files/${server.node("beach.png")!!.id}", shadowOf(lastDownload()).uri.toString())
        val target = java.io.File(shadowOf(lastDownload()).destination.path!!)
        assertEquals("Pictures/beach.png", "${target.parentFile!!.name}/${target.name}")
    }

    @Test
    fun downloadAsksPermissionAndDenialOffersSettings() {
        val cloud = openCloud()
        sheet(cloud, "beach.png").findViewById<View>(R.id.optionDownloadBtn)!!.performClick()
        val asked = shadowOf(cloud).lastRequestedPermission
        assertTrue(Manifest.permission.WRITE_EXTERNAL_STORAGE in asked.requestedPermissions)
        cloud.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertNull(lastDownload())
        AppDriver.settle()
        val bar = cloud.findViewById<View>(R.id.fileResponseLayout).rootView.findViewById<View>(com.google.android.material.R.id.snackbar_action) as Button
        bar.performClick()
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted(cloud).action)
        cloud.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        until { lastDownload() != null }
    }

    private fun createFolder(cloud: CloudActivity, name: String) {
        cloud.findViewById<View>(R.id.uploadBtn).performClick()
        shown().last().findViewById<View>(R.id.optionCreateFolderBtn).performClick()
        typeInAlert(R.id.newFolderName, name)
        pressAlert(DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun createFolderInOpenFolderAndDepthLimit() {
        val cloud = openCloud()
        tapRow(cloud, "Photos")
        until { names(cloud).size == 2 }
        createFolder(cloud, "Trips")
        until { "Trips" in names(cloud) }
        assertEquals(server.node("Photos")!!.id, server.node("Trips")!!.parentId)
        for (level in 3..21) Constants.GOOGLE_FOLDER_LEVEL[level] = "deep$level"
        createFolder(cloud, "TooDeep")
        assertEquals(context.getString(R.string.hud_create_folder_limit), huds().last())
        assertEquals(null, server.node("TooDeep"))
    }

    @Test
    fun folderMenuRenamesAndDeletesTheOpenFolder() {
        val cloud = openCloud()
        val photosId = server.node("Photos")!!.id
        tapRow(cloud, "Photos")
        until { names(cloud).size == 2 }
        cloud.findViewById<View>(R.id.folderPopupMenuBtn).performClick()
        clickMenu(1)
        typeInAlert(R.id.newFileName, "Pictures")
        pressAlert(DialogInterface.BUTTON_POSITIVE)
        until { cloud.findViewById<TextView>(R.id.folderTitleName).text == "Pictures" }
        assertEquals("Pictures", server.nodes.getValue(photosId).name)
        cloud.findViewById<View>(R.id.folderPopupMenuBtn).performClick()
        clickMenu(2)
        pressAlert(DialogInterface.BUTTON_POSITIVE)
        until { names(cloud).size == 6 }
        assertNull(server.node("Pictures"))
        assertNull(server.node("cat.png"))
        assertEquals(View.VISIBLE, cloud.findViewById<View>(R.id.statusBar).visibility)
    }

    @Test
    fun refusedOrFailedRequestsShowTheirFailHud() {
        val cloud = openCloud()
        tapRow(cloud, "Photos")
        until { names(cloud).size == 2 }
        server.nodes.remove(server.node("Photos")!!.id)
        cloud.findViewById<View>(R.id.folderPopupMenuBtn).performClick()
        clickMenu(1)
        typeInAlert(R.id.newFileName, "Pictures")
        pressAlert(DialogInterface.BUTTON_POSITIVE)
        until { context.getString(R.string.hud_rename_folder_fail) in huds() }
        assertEquals("Photos", cloud.findViewById<TextView>(R.id.folderTitleName).text)
        cloud.findViewById<View>(R.id.folderPopupMenuBtn).performClick()
        clickMenu(2)
        pressAlert(DialogInterface.BUTTON_POSITIVE)
        until { context.getString(R.string.hud_delete_folder_fail) in huds() }
        assertEquals(View.VISIBLE, cloud.findViewById<View>(R.id.folderStatusBar).visibility)

        Constants.AMARYLLO_REFRESH_TOKEN = "revoked"
        sheet(cloud, "cat.png").findViewById<View>(R.id.optionDeleteBtn)!!.performClick()
        pressAlert(DialogInterface.BUTTON_POSITIVE)
        until { context.getString(R.string.hud_delete_file_fail) in huds() }
        createFolder(cloud, "Trips")
        until { context.getString(R.string.hud_create_folder_fail) in huds() }
        assertTrue(server.node("cat.png") != null)
        assertNull(server.node("Trips"))
    }

    private fun count(cloud: CloudActivity) = cloud.findViewById<TextView>(R.id.multiSelectCount).text.toString()

    private fun pick(cloud: CloudActivity, name: String) = row(cloud, name).findViewById<CheckBox>(R.id.checkbox).performClick()

    @Test
    fun multiSelectCountsSelectsAllDeletesAndCancels() {
        val cloud = openCloud()
        cloud.findViewById<View>(R.id.multiSelectBtn).performClick()
        assertEquals(View.VISIBLE, row(cloud, "notes.txt").findViewById<View>(R.id.checkboxLayout).visibility)
        assertEquals(context.getString(R.string.item_selected_no), count(cloud))
        pick(cloud, "notes.txt")
        assertEquals(context.getString(R.string.item_selected_one), count(cloud))
        pick(cloud, "clip.mp4")
        assertEquals(context.getString(R.string.item_selected_multi_android, 2), count(cloud))
        cloud.findViewById<View>(R.id.multiSelectAllBtn).performClick()
        assertEquals(context.getString(R.string.item_selected_multi_android, 7), count(cloud))
        cloud.findViewById<View>(R.id.multiSelectAllBtn).performClick()
        assertEquals(context.getString(R.string.item_selected_no), count(cloud))
        pick(cloud, "notes.txt")
        pick(cloud, "Empty")
        cloud.findViewById<View>(R.id.multiSelectPopup).performClick()
        clickMenu(0)
        pressAlert(DialogInterface.BUTTON_POSITIVE)
        until { names(cloud).size == 5 }
        assertNull(server.node("notes.txt"))
        assertNull(server.node("Empty"))
        pick(cloud, "clip.mp4")
        cloud.findViewById<View>(R.id.cancelMultiSelectBtn).performClick()
        assertFalse((cloud.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.cloudRecyclerView).adapter as CloudFileRecyclerAdapter).filterList.any { it.isSelect })
        assertEquals(View.GONE, row(cloud, "clip.mp4").findViewById<View>(R.id.checkboxLayout).visibility)
    }
}
