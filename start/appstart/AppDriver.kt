package appstart

import acsstub.AcsServer
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.android_gdu_v2.Constants
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The host's part of running the app under Robolectric, shared by the start and the tests: point
 * the server settings at the stand-in, install the library provider a device would merge in from
 * the library manifests, launch activities as Android does, and run the main looper until the app
 * gets where it is going.
 */
object AppDriver {

    fun host(server: AcsServer) {
        Constants.ACS_FORMAL_SERVER = server.url
        Constants.ACS_BETA_SERVER = server.betaUrl
        Constants.ACS_CURRENT_SERVER = server.url
        Constants.ACS_CURRENT_SERVER_TYPE = 1
        Constants.GOOGLE_DRIVE_SERVER = server.url
        Constants.GOOGLE_TOKEN_SERVER = server.url
        // a fresh process: no token yet and no open folder
        Constants.TOKEN_TIMESTAMP = 0L
        Constants.GOOGLE_FOLDER_LEVEL.clear()
        Constants.GOOGLE_FOLDER_NAME.clear()
        // Robolectric reads only the app's own manifest, so a provider from a library manifest
        // never starts unless it is set up here.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /** Runs the main looper until done() holds, for at most timeoutMs; tells whether it held. */
    fun idleUntil(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
        // A timeoutMs of zero or less skips the loop, so nothing idles and the result is false.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // This runs only the tasks already due on the main looper. The sleep lets the server
            // and request threads post their results before the next pass.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(5)
        }
        return false
    }

    /** Lets running requests finish: the main looper runs for that long. */
    fun settle(ms: Long = 300) {
        // done never holds, so this always runs the full ms.
        idleUntil(ms) { false }
    }

    /** Launches the manifest's launcher activity, as a tap on the app's icon does. */
    fun launchApp(): Activity {
        val app = RuntimeEnvironment.getApplication()
        // This throws if the manifest names no launcher activity.
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /** The activity that `from` started next, launched as Android would; null if none came. */
    fun follow(from: Activity, timeoutMs: Long = 10000): Activity? {
        var intent: Intent? = null
        // nextStartedActivity takes the intent off the queue, so only the first activity started
        // is followed and a later call sees the next one.
        idleUntil(timeoutMs) { intent = shadowOf(from).nextStartedActivity; intent != null }
        return intent?.let { start(it) }
    }

    private fun start(intent: Intent): Activity {
        // The intent needs an explicit component; an implicit intent throws here.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup() carries the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The texts a person sees on the activity's screen, one line each. */
    fun screen(activity: Activity): List<String> = texts(activity.window.decorView)

    /** The texts of the dialog shown last, if it still shows. */
    fun dialogTexts(): List<String> =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) } ?: emptyList()

    fun texts(root: View): List<String> {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            // Views that are gone or invisible are skipped together with their children. Texts
            // come depth first in child order.
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return texts
    }
}
