package appstart

import acsstub.AcsServer
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.android_gdu_v2.Constants
import com.example.android_gdu_v2.View.SplashActivity
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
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
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /** Runs the main looper until done() holds, for at most timeoutMs; tells whether it held. */
    fun idleUntil(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(5)
        }
        return false
    }

    /** Lets running requests finish: the main looper runs for that long. */
    fun settle(ms: Long = 300) {
        idleUntil(ms) { false }
    }

    fun launchSplash(): Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /** The activity that `from` started next, launched as Android would; null if none came. */
    fun follow(from: Activity, timeoutMs: Long = 10000): Activity? {
        var intent: android.content.Intent? = null
        idleUntil(timeoutMs) { intent = shadowOf(from).nextStartedActivity; intent != null }
        val started = intent ?: return null
        val cls = Class.forName(started.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, started).setup().get()
    }

    /** The texts a person sees on the activity's screen, one line each. */
    fun screen(activity: Activity): List<String> = texts(activity.window.decorView)

    /** The texts of the dialog shown last, if it still shows. */
    fun dialogTexts(): List<String> =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) } ?: emptyList()

    fun texts(root: View): List<String> {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return texts
    }
}
