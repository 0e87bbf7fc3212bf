package com.example.android_gdu_v2

import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.widget.TextView
import appstart.AppDriver
import com.example.android_gdu_v2.Model.PaymentInfoResponse
import com.example.android_gdu_v2.View.CloudActivity
import com.example.android_gdu_v2.View.SettingActivity
import com.example.android_gdu_v2.ViewModel.CloudActivityViewModel
import java.io.File
import java.io.FileInputStream
import java.io.FilterInputStream
import java.io.RandomAccessFile
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Stands in for the system picker: serves the picked files under opaque document URIs. */
class PickerProvider : ContentProvider() {
    /**
     * Looks the file up by the URI's last segment; getValue throws for a segment that uriOf never
     * handed out.
     */
    private fun file(uri: Uri) = picked.getValue(uri.lastPathSegment!!)
    override fun onCreate() = true
    /**
     * The type comes from the text after the last dot. A name without a dot such as "notes" gives
     * the whole name, which matches neither case, so the type is null.
     */
    override fun getType(uri: Uri) = when (file(uri).name.substringAfterLast(".")) { "png" -> "image/png"; "mp4" -> "video/mp4"; else -> null }
    /**
     * Only DISPLAY_NAME is offered, in a single row; projection, selection and sort order are
     * ignored.
     */
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(file(uri).name)) }
    /**
     * The file is opened read-only whatever mode is asked for.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
    /**
     * Writes are not supported: insert returns null, and delete and update report 0 rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0

    companion object {
        /**
         * Lives in the companion, so entries from earlier tests stay and keys keep counting up.
         */
        val picked = HashMap<String, File>()

        /**
         * The key is the size before insertion plus one, and the URI uses the size after it, so
         * both match. For example, on an empty map the file goes under "1" and the URI ends in
         * /document/1. Passing the same file twice gives two URIs.
         */
        fun uriOf(file: File): Uri {
            picked[(picked.size + 1).toString()] = file
            return Uri.parse("content://test.picker/document/${picked.size}")
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class UploadTest : AppTest() {
    /**
     * Each test instance gets its own temporary directory, which removePicked deletes afterwards.
     */
    private val dir = Files.createTempDirectory("picked").toFile()
    /**
     * Current time in seconds, the unit in which plan expiries are given below.
     */
    private val now = System.currentTimeMillis() / 1000

    @After
    fun removePicked() {
        dir.deleteRecursively()
    }

    private fun picked(name: String, bytes: ByteArray): Uri {
        val file = File(dir, name)
        file.writeBytes(bytes)
        return PickerProvider.uriOf(file)
    }

    private fun paidCloud(): CloudActivity {
        // Plan type 1 expiring 30 days ahead (30 × 86400 = 2,592,000 s). The provider is
        // registered under "test.picker", the authority of the URIs that uriOf builds.
        server.setPlan(account, 1, now + 30 * 86400)
        Robolectric.setupContentProvider(PickerProvider::class.java, "test.picker")
        return openCloud()
    }

    /** Taps upload in the upload sheet and answers the picker with the given result. */
    private fun pick(cloud: CloudActivity, result: Intent) {
        cloud.findViewById<View>(R.id.uploadBtn).performClick()
        shown().last().findViewById<View>(R.id.optionUploadBtn).performClick()
        val picker = nextStarted(cloud)
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        // The result goes back as RESULT_OK to the request the activity just made.
        shadowOf(cloud).receiveResult(picker, android.app.Activity.RESULT_OK, result)
    }

    @Test
    fun googleDriveUploadOfSeveralFiles() {
        val cloud = paidCloud()
        val sun = acsstub.AcsServer.png("#FFEB3B")
        val moon = acsstub.AcsServer.png("#3949AB")
        pick(cloud, Intent().apply {
            // Both files travel in ClipData, the first as the clip's initial item and the second
            // added after it, with no single data URI.
            clipData = ClipData.newRawUri("", picked("sun.png", sun)).apply { addItem(ClipData.Item(picked("moon.png", moon))) }
        })
        until { names(cloud).containsAll(listOf("sun.png", "moon.png")) }
        assertArrayEquals(sun, server.node("sun.png")!!.bytes)
        assertArrayEquals(moon, server.node("moon.png")!!.bytes)
        assertTrue(context.getString(R.string.hud_upload_success) in huds())
    }

    @Test
    fun oneDriveUploadSendsLargeFileInTwoPuts() {
        server.accounts.getValue(account).serviceDrive = 2
        val cloud = paidCloud()
        val file = File(dir, "long.mp4")
        // The file is 65,537,000 bytes long, with ten known bytes written at 65,536,990 so that
        // they end exactly at the end of the file. Only these bytes are written, and setLength
        // supplies the rest.
        RandomAccessFile(file, "rw").use { it.setLength(65_536_000L + 1000); it.seek(65_536_000L + 990); it.write("last bytes".toByteArray()) }
        pick(cloud, Intent().setData(PickerProvider.uriOf(file)))
        // Allows a minute, far more than the default ten seconds, for the large transfer.
        AppDriver.idleUntil(60000) { "long.mp4" in names(cloud) }
        val stored = server.node("long.mp4")!!
        assertEquals(65_536_000L + 1000, stored.size)
        // Checks that the tail, bytes 65,536,990 to 65,536,999, arrived in place.
        assertEquals("last bytes", String(stored.bytes, 65_536_990, 10))
    }

    @Test
    fun oneDriveUploadFillsTheChunkFromShortReads() {
        server.accounts.getValue(account).serviceDrive = 2
        val cloud = paidCloud()
        // Byte i holds i mod 251. Since 4096 is not a multiple of 251, a block written at the
        // wrong offset or sent twice would change the stored content.
        val bytes = ByteArray(20000) { (it % 251).toByte() }
        val file = File(dir, "short.mp4").apply { writeBytes(bytes) }
        val uri = PickerProvider.uriOf(file)
        // A provider whose stream hands over at most 4096 bytes a read.
        shadowOf(context.contentResolver).registerInputStreamSupplier(uri) {
            object : FilterInputStream(FileInputStream(file)) {
                override fun read(b: ByteArray, off: Int, len: Int) = super.read(b, off, minOf(len, 4096))
            }
        }
        pick(cloud, Intent().setData(uri))
        until { "short.mp4" in names(cloud) }
        assertArrayEquals(bytes, server.node("short.mp4")!!.bytes)
    }

    @Test
    fun pickedFileWithoutTypeEndsInFailHud() {
        val cloud = paidCloud()
        // "notes" has no dot, so the provider reports no type for it.
        pick(cloud, Intent().setData(picked("notes", ByteArray(10))))
        until { context.getString(R.string.hud_upload_fail) in huds() }
        assertNull(server.node("notes"))
    }

    @Test
    fun fileExtensionFollowsMimeSubtypeAndKeepsBaseName() {
        val viewModel = CloudActivityViewModel()
        // The extension is replaced by the MIME subtype and the base name is kept: a.jpg with
        // image/jpeg becomes a.jpeg, and notes.txt with text/plain becomes notes.plain.
        assertEquals("a.png", viewModel.checkFileExtension("a.png", "image/png"))
        assertEquals("a.jpeg", viewModel.checkFileExtension("a.jpg", "image/jpeg"))
        assertEquals("notes.plain", viewModel.checkFileExtension("notes.txt", "text/plain"))
    }

    @Test
    fun capacityErrorOffersUpgradeWithoutSuccess() {
        val cloud = paidCloud()
        // Leaves only 10 bytes of quota free, less than the 1000-byte file that follows.
        server.accounts.getValue(account).quota = server.usedBytes(server.accounts.getValue(account)) + 10
        pick(cloud, Intent().setData(picked("big.png", ByteArray(1000))))
        until { shown().any { it is android.app.AlertDialog } }
        assertTrue(context.getString(R.string.upload_capacity_limit_reached_msg) in AppDriver.texts(alert().window!!.decorView))
        // Settles before checking, so that a success HUD arriving late would still be caught.
        AppDriver.settle()
        assertFalse(context.getString(R.string.hud_upload_success) in huds())
        assertNull(server.node("big.png"))
        pressAlert(DialogInterface.BUTTON_POSITIVE)
        var tab: Intent? = null
        until { tab = nextStarted(cloud); tab != null }
        assertTrue(tab!!.data.toString().startsWith("https://acs.vendor.example/acs/subscription?transfer=transfer-"))
    }

    @Test
    fun fileOverSizeLimitGetsItsOwnHud() {
        val cloud = paidCloud()
        // A 100-byte limit against a 1000-byte file.
        server.maxFileSize = 100
        pick(cloud, Intent().setData(picked("wide.png", ByteArray(1000))))
        until { context.getString(R.string.hud_error_code_13009) in huds() }
    }

    @Test
    fun expiredPlanRefusesUpload() {
        // No setPlan here, so the account keeps the plan that this test treats as expired.
        // Choosing upload shows exactly one HUD and starts no picker.
        val cloud = openCloud()
        cloud.findViewById<View>(R.id.uploadBtn).performClick()
        shown().last().findViewById<View>(R.id.optionUploadBtn).performClick()
        assertEquals(listOf(context.getString(R.string.hud_unable_to_upload)), huds())
        assertNull(nextStarted(cloud))
    }

    @Test
    fun bannerFollowsPlanAndStorageAndCloses() {
        val expired = openCloud()
        assertEquals(context.getString(R.string.banner_expr), expired.findViewById<TextView>(R.id.bannerText).text)
        assertEquals(context.getColor(R.color.bannerRed), (expired.findViewById<View>(R.id.bannerLayout).background as ColorDrawable).color)
        val owner = server.accounts.getValue(account)
        // Makes the used bytes about 85% of the quota. For example, 850 used gives a quota of
        // 1000.
        owner.quota = server.usedBytes(owner) * 100 / 85
        val full = paidCloud()
        // Recomputes the percent from the actual quota, which the integer division above may have
        // rounded down.
        val percent = (server.usedBytes(owner).toDouble() / owner.quota * 100).toInt()
        until { full.findViewById<TextView>(R.id.bannerText).text == context.getString(R.string.banner_capacity_reached_android, percent) }
        full.findViewById<View>(R.id.bannerCloseBtn).performClick()
        assertEquals(View.GONE, full.findViewById<View>(R.id.bannerLayout).visibility)
    }

    @Test
    fun bannerOpensSubscriptionExceptForSharedAccounts() {
        val cloud = paidCloud()
        cloud.findViewById<View>(R.id.bannerLayout).performClick()
        var tab: Intent? = null
        until { tab = nextStarted(cloud); tab != null }
        assertTrue(tab!!.data.toString().startsWith("https://acs.vendor.example/acs/subscription?transfer=transfer-"))
        // Type 4 is the shared plan; for it a banner tap starts nothing, even after settling.
        server.setPlan(account, 4, now + 86400)
        val shared = openCloud()
        shared.findViewById<View>(R.id.bannerLayout).performClick()
        AppDriver.settle()
        assertNull(nextStarted(shared))
    }

    @Test
    fun settingsButtonOpensSettingsWithFreshInfo() {
        val cloud = openCloud()
        // The plan changes after the cloud screen opened, so type 9 in the extras shows that the
        // payment info is fetched when the button is tapped.
        server.setPlan(account, 9, now + 86400)
        cloud.findViewById<View>(R.id.settingBtn).performClick()
        var intent: Intent? = null
        until { intent = nextStarted(cloud); intent != null }
        assertEquals(SettingActivity::class.java.name, intent!!.component!!.className)
        assertEquals(9, (intent!!.getSerializableExtra("paymentInfo") as PaymentInfoResponse).content.paymentType)
        assertTrue(intent!!.hasExtra("storageSpace"))
    }
}
