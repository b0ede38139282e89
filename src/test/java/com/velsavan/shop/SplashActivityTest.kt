/*
 * Robolectric tests of the start-up flow. When the session is logged in, SplashActivity opens
 * MainActivity at once. Otherwise it starts LoginActivity for a result, and the returned code
 * decides the next step: finish, start AuthActivity for a result, or open MainActivity. Results
 * are fed back by hand with receiveResult, each against the intent the splash started last. The
 * login flag lives in SessionManager, so it carries across activities within one test.
 */
package com.velsavan.shop

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import br.com.sapereaude.maskedEditText.MaskedEditText
import com.velsavan.shop.core.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SplashActivityTest : AppTest() {
    private fun open(intent: Intent? = null) = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    /**
     * Intent of the activity most recently started for a result. The shadow hands each one out
     * only once.
     */
    private fun SplashActivity.forResult() = shadowOf(this).nextStartedActivityForResult.intent
    private fun SplashActivity.started() = shadowOf(this).nextStartedActivity

    @Test
    fun newClientGoesFromLoginThroughRegistrationToMain() {
        val splash = open()
        val toLogin = splash.forResult()
        assertEquals(LoginActivity::class.java.name, toLogin.component?.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, toLogin).setup().get()
        // Ten digits: 95 followed by eight random digits.
        val phone = "95" + (10000000..99999999).random()
        login.findViewById<MaskedEditText>(R.id.phone_input).setText(phone)
        login.buttonGetCode.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        // Runs the work queued on the main looper by the dialog click, so LoginActivity has set
        // its result before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(splash).receiveResult(toLogin, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        val toAuth = splash.forResult()
        assertEquals(AuthActivity::class.java.name, toAuth.component?.className)
        assertEquals(phone, toAuth.getStringExtra("phone"))
        shadowOf(splash).receiveResult(toAuth, RESULT_OK, null)
        assertEquals(MainActivity::class.java.name, splash.started()?.component?.className)
        assertTrue(splash.isFinishing)
        assertTrue(SessionManager(app).isLogin())
    }

    @Test
    fun resultsOtherThanOkCloseTheAppAndOkOpensMain() {
        val cancelled = open()
        shadowOf(cancelled).receiveResult(cancelled.forResult(), RESULT_CANCELED, null)
        assertTrue(cancelled.isFinishing)

        val refused = open()
        // Code 101 with a phone extra leads to AuthActivity instead of closing. Cancelling that
        // step then closes the app without logging in.
        shadowOf(refused).receiveResult(refused.forResult(), 101, Intent().putExtra("phone", "9001112233"))
        val toAuth = refused.forResult()
        assertFalse(refused.isFinishing)
        shadowOf(refused).receiveResult(toAuth, RESULT_CANCELED, null)
        assertTrue(refused.isFinishing)
        assertFalse(SessionManager(app).isLogin())

        // The OK case comes last because it sets the login flag, after which a new splash skips
        // LoginActivity entirely.
        val ok = open()
        shadowOf(ok).receiveResult(ok.forResult(), RESULT_OK, null)
        assertEquals(MainActivity::class.java.name, ok.started()?.component?.className)
        assertTrue(ok.isFinishing)
        assertTrue(SessionManager(app).isLogin())
    }

    @Test
    fun loggedInOpensMainAtOnceHandingOnTheProductLink() {
        SessionManager(app).setLogin(true)
        val plain = open()
        val main = plain.started()
        assertEquals(MainActivity::class.java.name, main?.component?.className)
        assertNull(main?.getStringExtra("product_id"))
        assertTrue(plain.isFinishing)

        // The product_id query value of a VIEW link is passed on to MainActivity as the product_id
        // extra.
        val link = open(Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/product/?product_id=42")))
        assertEquals("42", link.started()?.getStringExtra("product_id"))
    }
}
