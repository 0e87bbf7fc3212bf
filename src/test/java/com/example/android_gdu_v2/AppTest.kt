package com.example.android_gdu_v2

import acsstub.AcsServer
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import appstart.AppDriver
import com.example.android_gdu_v2.View.CloudActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** Helpers shared by the tests: the stand-in server, and a person's view of the app's screens. */
abstract class AppTest {
    lateinit var server: AcsServer
    val account = "demo@example.com"
    val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = AcsServer()
        AppDriver.host(server)
    }

    @After
    fun stopServer() = server.stop()

    fun storeAccount(password: String = "demo1234") {
        context.getSharedPreferences("accountInfo", Context.MODE_PRIVATE).edit()
            .putString("account", account).putString("password", password).commit()
    }

    fun until(done: () -> Boolean) = check(AppDriver.idleUntil(done = done)) { "timed out" }

    /** Signs in from the start with the stored account and waits for the root list. */
    fun openCloud(): CloudActivity {
        storeAccount()
        val cloud = AppDriver.follow(AppDriver.launchApp()) as CloudActivity
        until { names(cloud).size == server.children(server.accounts.getValue(account).rootId).size }
        return cloud
    }

    fun names(cloud: CloudActivity): List<String> =
        (cloud.findViewById<RecyclerView>(R.id.cloudRecyclerView).adapter as? CloudFileRecyclerAdapter)
            ?.filterList?.map { it.name } ?: emptyList()

    /** A layout pass over the whole screen, as the next frame would do. */
    fun layout(activity: Activity) {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 5000)
    }

    /** The row of that name, laid out as on a screen. */
    fun row(cloud: CloudActivity, name: String): View {
        layout(cloud)
        return cloud.findViewById<RecyclerView>(R.id.cloudRecyclerView).findViewHolderForAdapterPosition(names(cloud).indexOf(name))!!.itemView
    }

    fun tapRow(cloud: CloudActivity, name: String) = row(cloud, name).findViewById<View>(R.id.fileResponseContainer).performClick()

    /** Opens the option sheet of a row. */
    fun sheet(cloud: CloudActivity, name: String): BottomSheetDialog {
        row(cloud, name).findViewById<View>(R.id.optionBtn).performClick()
        return shown().filterIsInstance<BottomSheetDialog>().last()
    }

    fun shown(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** The alert dialog shown last (either AlertDialog class). */
    fun alert(): Dialog = shown().last { it is android.app.AlertDialog || it is androidx.appcompat.app.AlertDialog }

    fun pressAlert(which: Int) {
        val dialog = alert()
        val button = if (dialog is android.app.AlertDialog) dialog.getButton(which) else (dialog as androidx.appcompat.app.AlertDialog).getButton(which)
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun typeInAlert(id: Int, text: String) = alert().findViewById<EditText>(id).setText(text)

    /** Labels of the HUDs that show now. */
    fun huds(): List<String> = shown().filter { it.javaClass == Dialog::class.java }.flatMap { AppDriver.texts(it.window!!.decorView) }

    fun clickMenu(itemId: Int) = ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(itemId, 0)

    fun nextStarted(from: Activity) = shadowOf(from).nextStartedActivity
}
