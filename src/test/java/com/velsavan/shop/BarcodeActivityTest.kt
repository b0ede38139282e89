package com.velsavan.shop

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.provider.Settings
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.velsavan.shop.core.Helper
import com.velsavan.shop.core.SessionManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

class BarcodeActivityTest : AppTest() {
    private val phone = "9001234567"

    /** Client 1001 logged in on this device, with a cached balance of the given age. */
    private fun loggedIn(balanceAge: Long): SessionManager {
        stub("access/login", JSONObject().put("phone", phone).put("hash", Helper.md5(Helper.secretKey + phone))
            .put("app_id", DEVICE_ID).put("code_version", 22).toString())
        val session = SessionManager(app)
        session.setClient("1001", "Иван", "Петрович", "Смирнов", "+7$phone", "")
        session.setCardNumber("4600000000017")
        session.setBonusBalance("40")
        session.setBonusBalanceDate(System.currentTimeMillis() - balanceAge)
        return session
    }

    private fun open() = Robolectric.buildActivity(BarcodeActivity::class.java).setup().get()

    private fun BarcodeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun BarcodeActivity.refreshing() = findViewById<View>(R.id.navHeaderProgress).visibility == View.VISIBLE

    @Test
    fun updateIconBringsBalanceAndCardThroughTheChannel() {
        loggedIn(TimeUnit.HOURS.toMillis(1))
        val activity = open()
        assertEquals("4600000000017", activity.text(R.id.text_barcode))
        assertNotNull((activity.findViewById<ImageView>(R.id.image_barcode).drawable as BitmapDrawable).bitmap)
        assertEquals("40", activity.text(R.id.navHeaderBonusValue))
        assertTrue(activity.text(R.id.navHeaderBonusDateValue).startsWith("сегодня"))

        activity.findViewById<View>(R.id.navHeaderBonusUpdate).performClick()
        assertTrue(activity.refreshing())
        waitFor { activity.text(R.id.navHeaderBonusValue) == "150" }
        assertEquals("2900000010017", activity.text(R.id.text_barcode))
        assertEquals("2900000010017", SessionManager(app).getCardNumber())
        assertEquals("Бонусный баланс обновлен", ShadowToast.getTextOfLatestToast())
        assertTrue(!activity.refreshing())

        activity.findViewById<View>(R.id.image_wrapper).performClick()
        val full = shadowOf(activity).nextStartedActivity
        assertEquals(FullScreenBarcodeActivity::class.java.name, full.component!!.className)
        assertEquals("2900000010017", full.getStringExtra("barcode"))
    }

    @Test
    fun balanceRefreshesByItselfOnlyAfterThreeWholeDays() {
        loggedIn(TimeUnit.DAYS.toMillis(4) - TimeUnit.HOURS.toMillis(1))
        assertTrue(!open().refreshing())
        loggedIn(TimeUnit.DAYS.toMillis(4) + TimeUnit.MINUTES.toMillis(1))
        assertTrue(open().refreshing())
    }

    @Test
    fun refusedRequestGivesToastAndIcon() {
        loggedIn(0)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "unknown-device")
        val activity = open()
        activity.findViewById<View>(R.id.navHeaderBonusUpdate).performClick()
        // The spinner shows while the server answers: the screen is not held.
        assertTrue(activity.refreshing())
        waitFor { ShadowToast.getTextOfLatestToast() == "Не удалось обновить бонусный баланс. Попробуйте позже..." }
        assertTrue(!activity.refreshing())
    }

    @Test
    fun payloadWithoutCardsKeepsCardAndBonusListShowsTypes() {
        loggedIn(0)
        val activity = open()
        activity.findViewById<View>(R.id.navHeaderBonusValue).performClick()
        assertEquals(null, ShadowDialog.getLatestDialog())

        stub("stub/publish", JSONObject().put("channel", "exchange:getBonusBalance1001")
            .put("data", JSONObject("""{"bonuses":[{"type":"Основные","bonuses":7},{"type":"Акция","bonuses":5}],"cards":[]}""")).toString())
        waitFor { activity.text(R.id.navHeaderBonusValue) == "12" }
        assertEquals("4600000000017", activity.text(R.id.text_barcode))
        activity.findViewById<View>(R.id.navHeaderBonusValue).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Основные: 7\nАкция: 5\n", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        SessionManager(app).setBonusBalanceJson("""{"bonuses":[],"cards":[]}""")
        activity.findViewById<View>(R.id.navHeaderBonusValue).performClick()
        val empty = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Бонусов нет", empty.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun fullScreenBarcodeShowsCodeAndClosesByArrow() {
        val activity = Robolectric.buildActivity(FullScreenBarcodeActivity::class.java,
            Intent().putExtra("barcode", "2900000010017")).setup().get()
        assertNotNull((activity.findViewById<ImageView>(R.id.image_barcode).drawable as BitmapDrawable).bitmap)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbarFullScreenBarcode)
        assertEquals("2900000010017", toolbar.subtitle)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(activity.isFinishing)
    }
}
