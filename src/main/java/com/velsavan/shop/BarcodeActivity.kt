/*
 * Shows the user's loyalty card as a Code 128 barcode along with the bonus balance, and keeps both
 * in SessionManager. On create it draws the stored card number, subscribes through Centrifuga to a
 * per-user channel, and fills the header from stored values, refreshing them when they are over
 * three days old. getBonusBalance only sends the HTTP request. The new balance arrives later as a
 * publication, and its handler stores the JSON, card number, total and time, then redraws the
 * header. Tapping the balance lists bonus types from the stored JSON, and tapping the barcode
 * opens FullScreenBarcodeActivity with the card number.
 */
package com.velsavan.shop

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import com.velsavan.shop.core.Centrifuga
import com.velsavan.shop.core.Helper
import com.velsavan.shop.core.SessionManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.Code128Writer
import io.github.centrifugal.centrifuge.PublicationEvent
import io.github.centrifugal.centrifuge.Subscription
import io.github.centrifugal.centrifuge.SubscriptionEventListener
import org.json.JSONObject
import java.util.Calendar
import java.util.concurrent.TimeUnit

class BarcodeActivity : AppCompatActivity() {

    private val TAG = "BarcodeActivity"

    private lateinit var sessionManager: SessionManager
    /**
     * Read from ANDROID_ID in onCreate, then sent with the refresh request and mixed into its
     * hash.
     */
    private lateinit var deviceId: String
    /**
     * Created in onCreate and disconnected in onDestroy.
     */
    private lateinit var centrifuga: Centrifuga
    private lateinit var card: TextView
    private lateinit var date: TextView
    private lateinit var updateIcon: ImageView
    private lateinit var progress: ProgressBar

    private lateinit var imageBarcode: ImageView
    private lateinit var textBarcode: TextView
    private lateinit var barcodeLayout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode)

        updateIcon = findViewById(R.id.navHeaderBonusUpdate)
        progress = findViewById(R.id.navHeaderProgress)
        card = findViewById(R.id.navHeaderBonusValue)
        date = findViewById(R.id.navHeaderBonusDateValue)

        imageBarcode = findViewById(R.id.image_barcode)
        textBarcode = findViewById(R.id.text_barcode)
        barcodeLayout = findViewById(R.id.image_wrapper)

        deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID).toString()
        sessionManager = SessionManager(this)

        val cardNumber = sessionManager.getCardNumber()
        // With no stored card number the barcode stays empty until a publication brings one.
        if (cardNumber != null) {
            displayBitmap(cardNumber)
        }

        // The channel name ends with the user id, so subListener receives balance updates for this
        // user's channel.
        centrifuga = Centrifuga(subListener, "exchange:getBonusBalance" + sessionManager.getUserId(), Centrifuga.jwt)
        card.setOnClickListener {
            showBonusesList()
        }
        barcodeLayout.setOnClickListener {
            // The number is read again at tap time, so a card stored by a later publication is the
            // one shown full screen.
            startActivity(Intent(this, FullScreenBarcodeActivity::class.java).putExtra("barcode", sessionManager.getCardNumber()))
        }

        setNavHeaderContent()
    }

    /**
     * Receives balance publications as JSON. The "bonuses" array holds objects with an integer
     * "bonuses" field, which are summed, so entries of 50 and 20 give a balance of 70. The "code"
     * of the first "cards" entry becomes the card number.
     */
    private val subListener: SubscriptionEventListener = object : SubscriptionEventListener() {
        override fun onPublication(sub: Subscription?, event: PublicationEvent?) {
            super.onPublication(sub, event)
            val calendar = Calendar.getInstance()
            val data = String(event!!.data)
            Log.d(TAG, "message from " + sub!!.channel + " " + data)
            // Storing and all view changes run through card.post so they happen on the UI thread;
            // the timestamp is taken before posting.
            card.post {
                sessionManager.setBonusBalanceJson(data)
                var bonusBalance = 0
                val jsonObject = JSONObject(data)
                val jsonBonusArray = jsonObject.getJSONArray("bonuses")

                for (i in 0 until jsonBonusArray.length()) {
                    bonusBalance += jsonBonusArray.getJSONObject(i).getInt("bonuses")
                }

                val jsonCardArray = jsonObject.getJSONArray("cards")

                // An empty cards array keeps the previously stored card number and barcode.
                if (jsonCardArray.length() > 0) {
                    val tempCard = JSONObject(jsonCardArray.get(0).toString()).getString("code")
                    sessionManager.setCardNumber(tempCard)
                    displayBitmap(tempCard)
                }

                sessionManager.setBonusBalance(bonusBalance.toString())
                sessionManager.setBonusBalanceDate(calendar.timeInMillis)
                card.text = bonusBalance.toString()
                date.text = Helper.convertLongToTime(calendar.timeInMillis)
                // Ends the spinner state that getBonusBalance started.
                updateIcon.visibility = View.VISIBLE
                progress.visibility = View.GONE

                Toast.makeText(applicationContext, "Бонусный баланс обновлен", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        centrifuga.disconnect()
    }

    /**
     * Redraws the barcode at the width_barcode and height_barcode sizes and shows the same code as
     * text below it.
     */
    private fun displayBitmap(code: String) {
        val widthBarcode = resources.getDimensionPixelSize(R.dimen.width_barcode)
        val heightBarcode = resources.getDimensionPixelSize(R.dimen.height_barcode)

        imageBarcode.setImageBitmap(
            createBarcodeBitmap(
                code,
                getColor(R.color.black),
                getColor(android.R.color.white),
                widthBarcode,
                heightBarcode
            )
        )

        textBarcode.text = code
    }

    private fun createBarcodeBitmap(
        barcodeValue: String,
        @ColorInt barcodeColor: Int,
        @ColorInt backgroundColor: Int,
        widthPixels: Int,
        heightPixels: Int
    ): Bitmap {
        // The writer may return a matrix wider than requested when the code needs more modules, so
        // the bitmap size is taken from bitMatrix rather than the arguments.
        val bitMatrix = Code128Writer().encode(
            barcodeValue,
            BarcodeFormat.CODE_128,
            widthPixels,
            heightPixels
        )

        val pixels = IntArray(bitMatrix.width * bitMatrix.height)
        for (y in 0 until bitMatrix.height) {
            // Pixels are stored row by row, so with a width of 400, pixel (5, 2) goes to index
            // 805.
            val offset = y * bitMatrix.width
            for (x in 0 until bitMatrix.width) {
                pixels[offset + x] = if (bitMatrix[x, y]) barcodeColor else backgroundColor
            }
        }

        val bitmap = Bitmap.createBitmap(bitMatrix.width, bitMatrix.height, Bitmap.Config.ARGB_8888)
        // The stride equals the matrix width because rows are packed with no padding.
        bitmap.setPixels(pixels, 0, bitMatrix.width, 0, 0, bitMatrix.width, bitMatrix.height)

        return bitmap
    }

    private fun setNavHeaderContent() {
        card.text = sessionManager.getBonusBalance()

        // A stored date of 0 means no update has happened yet, so the date label is left as it is.
        if (sessionManager.getBonusBalanceDate() != 0L)
            date.text = sessionManager.getBonusBalanceDate()?.let { Helper.convertLongToTime(it) }

        // get balance from server when click
        updateIcon.setOnClickListener {
            getBonusBalance()
        }

        // auto update when the last update is more than 3 days old
        val currentTime = Calendar.getInstance()
        val lastUpdateTime = Calendar.getInstance()
        lastUpdateTime.timeInMillis = sessionManager.getBonusBalanceDate()!!
        // toDays truncates, so a gap of 3 days 23 hours gives 3 and no refresh, while 4 days gives
        // 4 and a refresh. A stored date of 0 gives the days since the epoch, so the first launch
        // refreshes.
        val diffDays = TimeUnit.MILLISECONDS.toDays(currentTime.timeInMillis - lastUpdateTime.timeInMillis)

        if (diffDays > 3) {
            getBonusBalance()
        }
    }

    /**
     * Swaps the update icon for a spinner and posts the device id with its hash. Only an "error"
     * response is handled here, by restoring the icon; otherwise the spinner stays until
     * subListener receives a publication.
     */
    private fun getBonusBalance() {
        val json = JSONObject()
        updateIcon.visibility = View.GONE
        progress.visibility = View.VISIBLE

        val hash: String? = Helper.md5(Helper.secretKey + deviceId)

        json.put("hash", hash)
        json.put("device_id", deviceId)

        Helper.requestInBackground(this, Helper.getSiteDomain() + "bonus/bonuses", json.toString()) { response ->
            if (response == "error") {
                Toast.makeText(applicationContext, "Не удалось обновить бонусный баланс. Попробуйте позже...", Toast.LENGTH_SHORT).show()
                updateIcon.visibility = View.VISIBLE
                progress.visibility = View.GONE
            }
        }
    }

    /**
     * Builds one "type: bonuses" line per entry of the last stored publication, or a no-bonuses
     * text when the array is empty. Returns without a dialog if no JSON has been stored yet.
     */
    private fun showBonusesList() {
        val json = sessionManager.getBonusBalanceJson()
        var message = ""

        if (json.isNullOrEmpty())
            return

        val bonusArray = JSONObject(json).getJSONArray("bonuses")

        if (bonusArray.length() > 0) {
            for (i in 0 until bonusArray.length()) {
                message += bonusArray.getJSONObject(i).getString("type") + ": " + bonusArray.getJSONObject(i).getString("bonuses") + "\n"
            }
        } else {
            message = "Бонусов нет"
        }

        // A dim amount of 0 leaves the screen behind the dialog undimmed.
        MaterialAlertDialogBuilder(this)
            .setTitle(resources.getString(R.string.bonuses_list_title))
            .setMessage(message)
            .setPositiveButton(resources.getString(R.string.bonuses_list_close)) { dialog, which ->
                dialog.dismiss()
            }
            .show()
            .window?.setDimAmount(0f)
    }
}
