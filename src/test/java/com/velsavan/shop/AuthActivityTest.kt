package com.velsavan.shop

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.velsavan.shop.core.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import kotlin.random.Random

class AuthActivityTest : AppTest() {
    /** Own device id: the server's device records are shared with other runs. */
    @Before
    fun ownDevice() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "%016x".format(Random.nextLong()))
    }

    private val phone = "95" + (10000000..99999999).random()
    private fun open(phone: String = "") =
        Robolectric.buildActivity(AuthActivity::class.java, Intent().putExtra("phone", phone)).setup().get()
    private fun AuthActivity.text(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun AuthActivity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()
    private fun AuthActivity.click(id: Int) = findViewById<View>(id).performClick()
    private fun AuthActivity.counting() = counting(textTry, buttonGetCode)
    private fun AuthActivity.register() {
        text(R.id.newSurNameText, "Орлова")
        text(R.id.newNameText, "Анна")
        click(R.id.button_get_code)
    }

    @Test
    fun newClientRegistersWithSmsCode() {
        val auth = open(phone)
        auth.register()
        // The screen is not held while the server answers: the answer comes after the click.
        assertFalse(auth.counting())
        waitFor { auth.counting() }
        assertEquals("+7$phone", SessionManager(app).getPhone())
        auth.text(R.id.newSmsText, smsCode(phone))
        auth.click(R.id.button_auth)
        assertFalse(auth.isFinishing)
        waitFor { auth.isFinishing }
        assertEquals(RESULT_OK, shadowOf(auth).resultCode)
    }

    @Test
    fun requiredFieldsThenRefusedForAKnownPhone() {
        val auth = open()
        auth.click(R.id.button_get_code)
        assertEquals("Укажите фамилию", auth.error(R.id.newSurNameLayout))
        assertEquals("Укажите имя", auth.error(R.id.newNameLayout))
        assertEquals("Номер не корректен", auth.error(R.id.newPhoneLayout))

        auth.text(R.id.newPhoneText, "9001234567")
        auth.register()
        listOf(R.id.newSurNameLayout, R.id.newNameLayout, R.id.newPhoneLayout).forEach { assertNull(auth.error(it)) }
        waitFor { texts(auth.window.decorView).contains("Клиент с таким номером уже есть") }
        assertNull(SessionManager(app).getUserId())
    }

    @Test
    fun wrongCodeIsRefused() {
        val auth = open(phone)
        auth.register()
        waitFor { auth.counting() }
        auth.text(R.id.newSmsText, "00000")
        auth.click(R.id.button_auth)
        waitFor { auth.error(R.id.newSmsLayout) == "Неправильный код" }
        assertFalse(auth.isFinishing)
    }
}
