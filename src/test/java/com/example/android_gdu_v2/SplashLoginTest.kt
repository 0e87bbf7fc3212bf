package com.example.android_gdu_v2

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import appstart.AppDriver
import com.example.android_gdu_v2.Model.PaymentInfoResponse
import com.example.android_gdu_v2.View.CloudActivity
import com.example.android_gdu_v2.View.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashLoginTest : AppTest() {

    @Test
    fun startWithoutStoredAccountOpensLogin() {
        assertTrue(AppDriver.follow(AppDriver.launchApp()) is MainActivity)
    }

    @Test
    fun newerVersionBlocksWithUpdateDialog() {
        // verGen 2 is expected to count as newer than the installed build, so the splash stops at
        // the update dialog instead of moving on.
        server.appConfig.addProperty("verGen", 2)
        storeAccount()
        val splash = AppDriver.launchApp()
        until { shown().isNotEmpty() }
        // Lets running requests finish so that the dialog read next is the one that stays.
        AppDriver.settle()
        assertEquals(context.getString(R.string.app_new_title), AppDriver.dialogTexts().first())
        // While the dialog shows, the splash has started nothing.
        assertTrue(nextStarted(splash) == null)
        pressAlert(DialogInterface.BUTTON_NEUTRAL)
        // The neutral button opens the config's verUrl as the intent's data, and the check after
        // it shows that nothing else follows.
        assertEquals(server.appConfig.get("verUrl").asString, nextStarted(splash).data.toString())
        assertTrue(nextStarted(splash) == null)
    }

    @Test
    fun storedAccountSignsInAgain() {
        storeAccount()
        val cloud = AppDriver.follow(AppDriver.launchApp())!!
        assertTrue(cloud is CloudActivity)
        val payment = cloud.intent.getSerializableExtra("paymentInfo") as PaymentInfoResponse
        assertEquals(2, payment.content.paymentType)
        assertNotNull(cloud.intent.getSerializableExtra("storageResponse"))
    }

    @Test
    fun storedAccountThatFailsOpensLogin() {
        // A stored password the server no longer accepts makes the automatic sign-in fail, so the
        // launch lands on the login screen.
        storeAccount(password = "changed")
        assertTrue(AppDriver.follow(AppDriver.launchApp()) is MainActivity)
    }

    /**
     * With no stored account, the launch ends on MainActivity; the cast fails the test if any
     * other activity comes up.
     */
    private fun login(): MainActivity = AppDriver.follow(AppDriver.launchApp()) as MainActivity

    /**
     * Fills in the test account and the given password and taps login, returning the login
     * activity so the caller can follow or inspect what it starts.
     */
    private fun submit(password: String): MainActivity {
        val main = login()
        main.findViewById<EditText>(R.id.accountId).setText(account)
        main.findViewById<EditText>(R.id.passwordId).setText(password)
        main.findViewById<Button>(R.id.loginBtn).performClick()
        return main
    }

    @Test
    fun emptyFieldsGiveTheirAlerts() {
        val main = login()
        // The checks run in order: with both fields empty the email alert comes first, and only
        // once the account is filled does the password alert show.
        main.findViewById<Button>(R.id.loginBtn).performClick()
        assertEquals(context.getString(R.string.login_email_required), AppDriver.dialogTexts().first())
        main.findViewById<EditText>(R.id.accountId).setText(account)
        main.findViewById<Button>(R.id.loginBtn).performClick()
        assertEquals(context.getString(R.string.login_password_required), AppDriver.dialogTexts().first())
    }

    @Test
    fun loginButtonColourFollowsBothFields() {
        val main = login()
        val button = main.findViewById<Button>(R.id.loginBtn)
        main.findViewById<EditText>(R.id.accountId).setText(account)
        // The button gets a ColorDrawable background only while both fields hold text. It turns
        // 0xFFF08300 once the password is added, and clearing the account takes the background
        // away again and sets the text to 0xFF707070.
        assertFalse(button.background is ColorDrawable)
        main.findViewById<EditText>(R.id.passwordId).setText("x")
        assertEquals(0xFFF08300.toInt(), (button.background as ColorDrawable).color)
        main.findViewById<EditText>(R.id.accountId).setText("")
        assertFalse(button.background is ColorDrawable)
        assertEquals(0xFF707070.toInt(), button.currentTextColor)
    }

    @Test
    fun goodLoginStoresCredentialsAndOpensFileList() {
        val main = submit("demo1234")
        assertTrue(AppDriver.follow(main) is CloudActivity)
        // A good login stores both the account and the password in the "accountInfo" preferences.
        val prefs = context.getSharedPreferences("accountInfo", Context.MODE_PRIVATE)
        assertEquals(account, prefs.getString("account", null))
        assertEquals("demo1234", prefs.getString("password", null))
    }

    @Test
    fun wrongPasswordGivesLoginFailDialog() {
        val main = submit("wrong")
        // The failure dialog must appear and the login screen must stay, with no activity started.
        until { AppDriver.dialogTexts().firstOrNull() == context.getString(R.string.login_fail_title) }
        assertTrue(nextStarted(main) == null)
    }

    @Test
    fun subscribeAndForgotPasswordOpenTheirPages() {
        val main = login()
        main.findViewById<Button>(R.id.subscribeBtn).performClick()
        // Each link opens a page whose URI carries its own page parameter, signup or forget.
        assertTrue(nextStarted(main).data.toString().contains("page=signup"))
        main.findViewById<TextView>(R.id.forgetPwdBtn).performClick()
        assertTrue(nextStarted(main).data.toString().contains("page=forget"))
    }

    @Test
    fun eighthLogoTapSwitchesServer() {
        val main = login()
        val logo = main.findViewById<android.widget.ImageView>(R.id.logoIcon)
        // Seven taps leave the formal server in place; the eighth switches to the beta URL with
        // type 2, and another eight switch back to the formal URL with type 1.
        repeat(7) { logo.performClick() }
        assertEquals(server.url, Constants.ACS_CURRENT_SERVER)
        logo.performClick()
        assertEquals(server.betaUrl, Constants.ACS_CURRENT_SERVER)
        assertEquals(2, Constants.ACS_CURRENT_SERVER_TYPE)
        repeat(8) { logo.performClick() }
        assertEquals(server.url, Constants.ACS_CURRENT_SERVER)
        assertEquals(1, Constants.ACS_CURRENT_SERVER_TYPE)
    }
}
