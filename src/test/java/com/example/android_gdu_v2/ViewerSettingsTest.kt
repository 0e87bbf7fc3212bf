/*
 * Robolectric tests of the viewer, DisplayActivity, and of the settings page, both reached from
 * CloudActivity. view() taps a row and follows into the viewer, and touch() builds multi-finger
 * MotionEvents for the pinch. The viewer tests cover image zoom, video errors, and rename and
 * delete through the menu. They also show results handed back to the cloud screen by receiveResult
 * so its list changes. The settings tests check what is shown for each payment type, the pages,
 * mail and sign-out actions, and closing with back.
 */
package com.example.android_gdu_v2

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import appstart.AppDriver
import com.example.android_gdu_v2.View.CloudActivity
import com.example.android_gdu_v2.View.DisplayActivity
import com.example.android_gdu_v2.View.MainActivity
import com.example.android_gdu_v2.View.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewerSettingsTest : AppTest() {

    /**
     * The cast fails the test if tapping the row opens anything other than the viewer.
     */
    private fun view(cloud: CloudActivity, name: String): DisplayActivity {
        tapRow(cloud, name)
        return AppDriver.follow(cloud) as DisplayActivity
    }

    /**
     * Each point becomes a finger pointer whose id is its index. The event time is now and the
     * down time is 0.
     */
    private fun touch(action: Int, vararg points: Pair<Float, Float>): MotionEvent {
        val props = Array(points.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(points.size) { MotionEvent.PointerCoords().apply { x = points[it].first; y = points[it].second; pressure = 1f; size = 1f } }
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, points.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }

    @Test
    fun imageShowsInZoomViewAndPinchScalesIt() {
        val display = view(openCloud(), "beach.png")
        val zoom = display.findViewById<ZoomClass>(R.id.imageViewZoom)
        assertEquals("beach.png", display.findViewById<TextView>(R.id.fileNameText).text)
        until { zoom.drawable != null }
        assertEquals(View.VISIBLE, zoom.visibility)
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 400f to 400f))
        // The second finger going down: POINTER_DOWN combined with pointer index 1 shifted into
        // place.
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400f to 400f, 500f to 500f))
        // Each step moves both fingers 40 px apart on each axis. After five steps they are at
        // (200,200) and (700,700), about 707 px apart instead of the starting 141, so the pinch
        // widens.
        for (step in 1..5) zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 400f - step * 40 to 400f - step * 40, 500f + step * 40 to 500f + step * 40))
        assertTrue(zoom.currentScale > 1f)
    }

    @Test
    fun videoPlaysAndSecondErrorShowsFail() {
        val display = view(openCloud(), "clip.mp4")
        val video = display.findViewById<VideoView>(R.id.dpVidView)
        assertEquals(View.VISIBLE, video.visibility)
        // The prepared callback is fired through the shadow, after which the view must be playing.
        shadowOf(video).onPreparedListener.onPrepared(null)
        assertTrue(video.isPlaying)
        // The first error leaves the video visible; only the second one hides it, with the common
        // fail HUD as the only HUD.
        shadowOf(video).onErrorListener.onError(null, 1, 0)
        assertEquals(View.VISIBLE, video.visibility)
        shadowOf(video).onErrorListener.onError(null, 1, 0)
        assertEquals(View.GONE, video.visibility)
        assertEquals(listOf(context.getString(R.string.hud_common_fail)), huds())
    }

    @Test
    fun viewerMenuRenamesKeepingExtensionAndDeletes() {
        val cloud = openCloud()
        val beachId = server.node("beach.png")!!.id
        val display = view(cloud, "beach.png")
        display.findViewById<View>(R.id.folderPopupMenuBtn).performClick()
        // Menu item 1 leads to the rename dialog here and item 3 to the delete confirmation.
        clickMenu(1)
        // Changing the extension from png to jpg is refused with the fail HUD; the same extension
        // is accepted.
        typeInAlert(R.id.newFileName, "sunset.jpg")
        pressAlert(DialogInterface.BUTTON_POSITIVE)
        until { context.getString(R.string.hud_rename_file_fail) in huds() }
        clickMenu(1)
        typeInAlert(R.id.newFileName, "sunset.png")
        pressAlert(DialogInterface.BUTTON_POSITIVE)
        until { display.findViewById<TextView>(R.id.fileNameText).text == "sunset.png" }
        // The node keeps its id and only its name changes on the server.
        assertEquals("sunset.png", server.nodes.getValue(beachId).name)
        display.findViewById<View>(R.id.displayBackBtn).performClick()
        // Back reports isModify, and passing that result to the cloud screen makes its list show
        // the new name.
        assertTrue(shadowOf(display).resultIntent.getBooleanExtra("isModify", false))
        shadowOf(cloud).receiveResult(Intent(cloud, DisplayActivity::class.java), android.app.Activity.RESULT_OK, shadowOf(display).resultIntent)
        until { "sunset.png" in names(cloud) }

        val again = view(cloud, "sunset.png")
        again.findViewById<View>(R.id.folderPopupMenuBtn).performClick()
        clickMenu(3)
        pressAlert(DialogInterface.BUTTON_POSITIVE)
        // A confirmed delete closes the viewer with isDelete in its result.
        until { again.isFinishing }
        assertTrue(shadowOf(again).resultIntent.getBooleanExtra("isDelete", false))
        assertNull(server.node("sunset.png"))
        shadowOf(cloud).receiveResult(Intent(cloud, DisplayActivity::class.java), android.app.Activity.RESULT_OK, shadowOf(again).resultIntent)
        until { "sunset.png" !in names(cloud) }
    }

    @Test
    fun viewerReportsRefusedRenameAndDelete() {
        val display = view(openCloud(), "beach.png")
        display.findViewById<View>(R.id.folderPopupMenuBtn).performClick()
        clickMenu(1)
        // A name with no extension at all is refused as well.
        typeInAlert(R.id.newFileName, "beach")
        pressAlert(DialogInterface.BUTTON_POSITIVE)
        until { context.getString(R.string.hud_rename_file_fail) in huds() }
        // With the node gone from the server, the next rename fails there; the start HUD goes away
        // and the shown name stays.
        server.nodes.remove(server.node("beach.png")!!.id)
        clickMenu(1)
        typeInAlert(R.id.newFileName, "sunset.png")
        pressAlert(DialogInterface.BUTTON_POSITIVE)
        until { context.getString(R.string.hud_rename_file_start) !in huds() }
        assertEquals("beach.png", display.findViewById<TextView>(R.id.fileNameText).text)
        clickMenu(3)
        pressAlert(DialogInterface.BUTTON_POSITIVE)
        until { context.getString(R.string.hud_delete_file_fail) in huds() }
        // A failed delete keeps the viewer open.
        assertFalse(display.isFinishing)
    }

    private fun settings(cloud: CloudActivity): SettingActivity {
        cloud.findViewById<View>(R.id.settingBtn).performClick()
        return AppDriver.follow(cloud) as SettingActivity
    }

    @Test
    fun settingsShowPlanAndStorageByPaymentType() {
        val cloud = openCloud()
        val owner = server.accounts.getValue(account)
        val page = settings(cloud)
        assertEquals("${context.getString(R.string.set_app_version)}: 2.0.0", page.findViewById<TextView>(R.id.appVersion).text)
        assertEquals(account, page.findViewById<TextView>(R.id.accountText).text)
        // Progress is per mille of the quota; for example, 2.5 GB used of 10 GB gives 250.
        assertEquals((server.usedBytes(owner) * 1000 / owner.quota).toInt(), page.findViewById<ProgressBar>(R.id.storageSpaceId).progress)
        assertTrue(page.findViewById<TextView>(R.id.storageTextId).text.endsWith("of 10.0 GB used"))
        // The plan label ends with a space.
        assertEquals("10 GB ", page.findViewById<TextView>(R.id.accountPlan).text)
        assertEquals(context.getString(R.string.set_btn_select_plans), page.findViewById<Button>(R.id.moreStorageBtn).text)
        // type 2 hides the storage bar; type 1 past its expiry says so; type 4 (shared) hides upgrade and manage
        assertEquals(View.GONE, page.findViewById<View>(R.id.storageSpaceId).visibility)
        // Type 1 with an expiry 10 seconds past.
        server.setPlan(account, 1, System.currentTimeMillis() / 1000 - 10)
        val expired = settings(cloud)
        assertEquals(context.getString(R.string.set_plan_status_expr), expired.findViewById<TextView>(R.id.accountStatus).text)
        assertEquals(View.VISIBLE, expired.findViewById<View>(R.id.storageSpaceId).visibility)
        server.setPlan(account, 4, System.currentTimeMillis() / 1000 + 86400)
        val shared = settings(cloud)
        assertEquals(View.GONE, shared.findViewById<View>(R.id.moreStorageBtn).visibility)
        assertEquals(View.GONE, shared.findViewById<View>(R.id.manageAccountBtn).visibility)
    }

    @Test
    fun settingsActionsOpenPagesMailAndSignOut() {
        val page = settings(openCloud())
        page.findViewById<Button>(R.id.moreStorageBtn).performClick()
        var tab: Intent? = null
        until { tab = nextStarted(page); tab != null }
        assertTrue(tab!!.data.toString().startsWith("https://acs.cloudvendor.example/acs/subscription?transfer=transfer-"))
        page.findViewById<Button>(R.id.manageAccountBtn).performClick()
        until { tab = nextStarted(page); tab != null }
        assertTrue(tab!!.data.toString().startsWith("https://acs.cloudvendor.example/acs/account_sharing?transfer=transfer-"))
        page.findViewById<Button>(R.id.termsBtn).performClick()
        assertEquals("https://cloud.cloudvendor.example/terms", nextStarted(page).data.toString())
        // Registers a mail app for ACTION_SEND with message/rfc822, so the feedback button has
        // something to start. Its text must name the account, the plan and the version.
        val mail = Intent(Intent.ACTION_SEND).setType("message/rfc822")
        shadowOf(context.packageManager).addResolveInfoForIntent(mail, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "mail.app"; name = "mail.app.Compose" }
        })
        page.findViewById<Button>(R.id.feedbackBtn).performClick()
        val text = nextStarted(page).getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains("Account: $account") && text.contains("Current Plan: 10 GB") && text.contains("App Version: 2.0.0"))
        page.findViewById<Button>(R.id.signOutBtn).performClick()
        // Confirming sign-out removes the stored account, starts the login screen and finishes the
        // page.
        pressAlert(DialogInterface.BUTTON_POSITIVE)
        assertNull(context.getSharedPreferences("accountInfo", Context.MODE_PRIVATE).getString("account", null))
        assertEquals(MainActivity::class.java.name, nextStarted(page).component!!.className)
        assertTrue(page.isFinishing)
    }

    @Test
    fun settingsBackClosesPage() {
        val page = settings(openCloud())
        page.findViewById<View>(R.id.settingBackBtn).performClick()
        assertTrue(page.isFinishing)
        // Back only finishes the page; the Robolectric lifecycle is not moved on, so it is not yet
        // destroyed.
        assertFalse(page.isDestroyed)
    }
}
