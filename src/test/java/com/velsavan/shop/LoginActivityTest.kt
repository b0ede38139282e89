package com.velsavan.shop

import android.app.Activity.RESULT_OK
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.os.Looper
import android.provider.Settings
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import br.com.sapereaude.maskedEditText.MaskedEditText
import com.velsavan.shop.core.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlin.random.Random

class LoginActivityTest : AppTest() {
    /** Own device id: the server's push channel and device records are shared with other runs. */
    @Before
    fun ownDevice() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "%016x".format(Random.nextLong()))
    }

    private fun open() = Robolectric.buildActivity(LoginActivity::class.java).setup()
    private fun LoginActivity.getCode(phone: String) {
        findViewById<MaskedEditText>(R.id.phone_input).setText(phone)
        buttonGetCode.performClick()
    }
    private fun LoginActivity.login(code: String) {
        findViewById<EditText>(R.id.sms_input).setText(code)
        findViewById<Button>(R.id.button_login).performClick()
    }
    private fun LoginActivity.texts() = texts(window.decorView)
    private fun LoginActivity.counting() = counting(textTry, buttonGetCode)

    @Test
    fun knownClientLogsInWithSmsCode() {
        val login = open().get()
        login.getCode("9001234567")
        // The screen is not held while the server answers: the answer comes after the click.
        assertFalse(login.counting())
        waitFor { login.counting() }
        assertEquals("1001", SessionManager(app).getUserId())
        login.login(smsCode("9001234567"))
        assertFalse(login.isFinishing)
        waitFor { login.isFinishing }
        assertEquals(RESULT_OK, shadowOf(login).resultCode)
    }

    @Test
    fun badPhoneServerDownAndRefusal() {
        val login = open().get()
        login.getCode("900123456")
        assertEquals("Номер не корректен", login.findViewById<MaskedEditText>(R.id.phone_input).error?.toString())

        serverDown(true)
        try {
            login.getCode("9001234567")
            waitFor { login.texts().contains("Ошибка. Попробуйте позже...") }
        } finally {
            serverDown(false)
        }
        assertTrue(login.buttonGetCode.isEnabled)

        login.getCode("9220004455")
        waitFor { login.texts().contains("Ваш аккаунт заблокирован") }
        assertEquals(null, SessionManager(app).getUserId())
        assertTrue(login.buttonGetCode.isEnabled)
    }

    @Test
    fun answersOnThePushChannel() {
        val controller = open()
        val login = controller.get()
        try {
            login.getCode("9005550000")
            waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_NEGATIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(login.texts().contains(app.getString(R.string.new_client_phone_error)))
            assertTrue(login.buttonGetCode.isEnabled)

            login.getCode("9007654321")
            waitFor { SessionManager(app).getUserId() == "1002" }
            assertTrue(login.counting())
        } finally {
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun wrongCodeAndCountdownBackOnReopen() {
        val first = open()
        first.get().getCode("9110002233")
        waitFor { first.get().counting() }
        first.get().login("00000")
        waitFor { first.get().findViewById<EditText>(R.id.sms_input).error?.toString() == "Неправильный код" }
        assertFalse(first.get().isFinishing)
        first.pause().stop().destroy()

        val again = open().get()
        assertEquals("9110002233", again.findViewById<MaskedEditText>(R.id.phone_input).rawText)
        assertTrue(again.counting())
    }
}
