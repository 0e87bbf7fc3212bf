package appstart

import acsstub.AcsServer
import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: runs the ACS stand-in on loopback, points the app at it and has Robolectric launch
 * the launcher activity, SplashActivity, then follows the screens the app opens and prints each.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val server = AcsServer()
        try {
            AppDriver.host(server)
            var activity: Activity? = AppDriver.launchApp()
            while (activity != null) {
                // This gives the screen 1500 ms for its requests and timers before it is printed.
                AppDriver.settle(1500)
                println("== ${activity.javaClass.simpleName}")
                AppDriver.screen(activity).forEach { println("   $it") }
                AppDriver.dialogTexts().forEach { println("   [dialog] $it") }
                // null ends the loop: the walk stops at the first screen that opens nothing within
                // 3 s.
                activity = AppDriver.follow(activity, 3000)
            }
        } finally {
            // This runs even when a step throws, so the HTTP server stops with the test.
            server.stop()
        }
    }
}
