/*
 * Runs a two-step phone login: the user asks for an SMS code for a ten-digit number, then submits
 * that code. getCode posts the phone to access/login. The answer comes back in that response, or
 * later through a Centrifuge subscription when the server sets wait_centrifuge; that channel is
 * named after the device's ANDROID_ID. Both paths lead to the same steps: store the client with
 * setClientData, save a one-minute retry deadline in SessionManager and start the countdown in
 * tryHandler, or offer registration through showAlert. login posts the code to access/sms and
 * closes the screen with RESULT_OK when access is granted.
 */
package com.velsavan.shop

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import br.com.sapereaude.maskedEditText.MaskedEditText
import com.velsavan.shop.core.Centrifuga
import com.velsavan.shop.core.Helper
import com.velsavan.shop.core.SessionManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import io.github.centrifugal.centrifuge.PublicationEvent
import io.github.centrifugal.centrifuge.Subscription
import io.github.centrifugal.centrifuge.SubscriptionEventListener
import java.nio.charset.StandardCharsets
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {
    lateinit var buttonGetCode : Button
    private lateinit var buttonLogin: Button
    /**
     * Result code sent to the caller when the user agrees to register; the raw phone goes in the
     * "phone" extra.
     */
    private val RESULT_CODE_NEW_CLIENT = 101
    private lateinit var centrifuga: Centrifuga
    private lateinit var sessionManager: SessionManager
    lateinit var textTry : TextView
    private lateinit var textPhoneMessage: TextView
    private lateinit var phoneTextField: MaskedEditText
    private lateinit var smsTextField: TextInputEditText
    private lateinit var smsTextLayout: TextInputLayout
    /**
     * Main-thread handler that drives the countdown; onDestroy clears all of its callbacks, so the
     * ticking runnable stops with the activity.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        sessionManager = SessionManager(this)
        textPhoneMessage = findViewById(R.id.textPhoneMessage)
        phoneTextField = findViewById(R.id.phone_input)
        smsTextField = findViewById(R.id.sms_input)
        smsTextLayout = findViewById(R.id.textFieldSms)
        buttonLogin = findViewById(R.id.button_login)

        textTry = findViewById(R.id.text_try)
        buttonGetCode = findViewById(R.id.button_get_code)

        buttonGetCode.setOnClickListener { getCode() }
        buttonLogin.setOnClickListener { login() }

        // The retry deadline is kept in SessionManager, so reopening this screen during the
        // cooldown brings back the waiting state instead of allowing a new request.
        val currentTimestamp = System.currentTimeMillis()
        if (currentTimestamp < sessionManager.getTry()) {
            // The first two characters of the stored phone are dropped before it fills the masked
            // field.
            tryHandler(sessionManager.getPhone()?.substring(2))
        }

        phoneTextField.requestFocus()
        // Created after the views are bound, because its listener touches those views when a
        // publication arrives.
        centrifuga = Centrifuga(subListener, "exchange:CheckUserByPhone" + Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID), Centrifuga.jwt)
    }

    /**
     * Handles the deferred answer to getCode. check_client true means a known client and follows
     * the same steps as getCode's final branch; false offers registration. Each branch posts its
     * work through buttonLogin, so the views are changed on the main thread.
     */
    private val subListener: SubscriptionEventListener = object : SubscriptionEventListener() {
        override fun onPublication(sub: Subscription?, event: PublicationEvent?) {
            super.onPublication(sub, event)
            val json = JSONObject(String(event!!.data, StandardCharsets.UTF_8))
            if (json.getBoolean("check_client")) {
                buttonLogin.post {
                    setClientData(json)
                    // 1000 * 60 = 60000 ms, so a new code may be requested one minute from now.
                    sessionManager.setTry(System.currentTimeMillis() + 1000 * 60)
                    tryHandler(phoneTextField.rawText)
                }
            } else {
                buttonLogin.post { showAlert() }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closing the subscription and cancelling pending ticks keeps either one from touching
        // views after the activity is gone.
        centrifuga.disconnect()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Switches the screen into the code-entry state and starts a countdown that ticks once per
     * second. The deadline is read once into milliTry, so a later setTry does not change a
     * countdown that is already running.
     */
    private fun tryHandler(phone: String?) {
        val milliTry = sessionManager.getTry()
        phoneTextField.setText(phone)
        buttonGetCode.isEnabled = false
        textTry.visibility = View.VISIBLE
        smsTextLayout.visibility = View.VISIBLE
        textPhoneMessage.text = "Для продолжения дождитесь смс с кодом подтверждения"
        textPhoneMessage.visibility = View.VISIBLE
        buttonLogin.visibility = View.VISIBLE

        // Countdown until a new code may be requested, refreshed every second
        handler.post(object :Runnable{
            override fun run() {
                val currentTimestamp = System.currentTimeMillis()
                // Example: a deadline 45300 ms ahead shows 45, because of integer division, and
                // less than a second left shows 0. Once the deadline has passed, the button is
                // enabled again, the label is hidden and no further tick is posted.
                val diffTime = milliTry - currentTimestamp
                if (diffTime < 0) {
                    handler.removeCallbacks(this)
                    buttonGetCode.isEnabled = true
                    textTry.visibility = View.GONE
                } else {
                    val second = (diffTime / 1000).toInt()
                    textTry.text = "Повторно получить код через " + second
                    handler.postDelayed(this, 1000)
                }
            }
        })
    }

    private fun getCode() {
        // Only a raw input of exactly 10 digits is sent. The button stays disabled while the
        // request runs and is enabled again on the error and denied paths, so the user can retry.
        if (phoneTextField.rawText.length == 10) {
            buttonGetCode.isEnabled = false
            val json = JSONObject()
            json.put("phone", phoneTextField.rawText)
            // Request signature: Helper.md5 over Helper.secretKey followed by the raw phone; login
            // sends the same value.
            json.put("hash", Helper.md5(Helper.secretKey + phoneTextField.rawText))
            json.put(
                "app_id",
                Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
                    .toString()
            )
            json.put("token", sessionManager.getFirebaseToken())
            json.put("code_version", BuildConfig.VERSION_CODE)
            // The response is checked in this order: transport error string, access denied with
            // the server's message, deferred result through Centrifuge, new client, and finally a
            // known client.
            Helper.requestInBackground(this, Helper.getSiteDomain() + "access/login", json.toString()) { response ->
                if (response == "error") {
                    Snackbar.make(
                        buttonGetCode,
                        "Ошибка. Попробуйте позже...",
                        Snackbar.LENGTH_LONG
                    ).show()
                    buttonGetCode.isEnabled = true
                    return@requestInBackground
                }

                val jsonResponse = JSONObject(response)
                if (!jsonResponse.getBoolean("access")) {
                    Snackbar.make(buttonGetCode, jsonResponse.getString("message"), Snackbar.LENGTH_LONG).show()
                    buttonGetCode.isEnabled = true
                    return@requestInBackground
                }

                // The result arrives later through the Centrifuge subscription
                if (jsonResponse.getBoolean("wait_centrifuge")) return@requestInBackground

                if (jsonResponse.getBoolean("new_client")) {
                    showAlert()
                    return@requestInBackground
                }

                setClientData(jsonResponse)
                sessionManager.setTry(System.currentTimeMillis() + 1000 * 60)
                tryHandler(phoneTextField.rawText)
            }
        } else {
            phoneTextField.error = "Номер не корректен"
        }
    }

    /**
     * Sends the typed code together with the phone, the same hash and the stored user id; the
     * code's length is not checked first. A refusal marks the code field, and a transport error
     * only shows a snackbar without changing any state.
     */
    private fun login() {
        val json = JSONObject()
        json.put("phone", phoneTextField.rawText)
        json.put("hash", Helper.md5(Helper.secretKey + phoneTextField.rawText))
        json.put("code", smsTextField.text.toString())
        json.put("client_id", sessionManager.getUserId())
        Helper.requestInBackground(this, Helper.getSiteDomain() + "access/sms", json.toString()) { response ->
            if (response == "error") {
                Snackbar.make(
                    buttonLogin,
                    "Ошибка. Попробуйте позже...",
                    Snackbar.LENGTH_LONG
                ).show()
                return@requestInBackground
            }

            val jsonResponse = JSONObject(response)
            if (jsonResponse.getBoolean("access")) {
                phoneTextField.error = null
                setResult(RESULT_OK)
                finish()
            } else {
                smsTextField.error = "Неправильный код"
            }
        }
    }

    /**
     * Stores the client fields from either the access/login response or a Centrifuge publication;
     * JSONObject.getString throws if any of the six keys is missing.
     */
    private fun setClientData(jsonObject: JSONObject) {
        sessionManager.setClient(
            jsonObject.getString("user_id"),
            jsonObject.getString("firstname"),
            jsonObject.getString("secondName"),
            jsonObject.getString("lastname"),
            jsonObject.getString("phone"),
            jsonObject.getString("email")
        )
    }

    /**
     * Declining the dialog enables the code button again, so another number can be tried.
     * Accepting it leaves the screen with RESULT_CODE_NEW_CLIENT, and the caller gets the raw
     * phone for registration.
     */
    private fun showAlert() {
        MaterialAlertDialogBuilder(this)
            .setTitle(resources.getString(R.string.new_client_title))
            .setMessage(resources.getString(R.string.new_client_message))
            .setNegativeButton(resources.getString(R.string.decline)) { dialog, _ ->
                dialog.dismiss()
                buttonGetCode.isEnabled = true
                Snackbar.make(buttonGetCode, R.string.new_client_phone_error, Snackbar.LENGTH_LONG).show()
            }
            .setPositiveButton(resources.getString(R.string.accept)) { dialog, _ ->
                dialog.dismiss()
                val intent = Intent()
                intent.putExtra("phone", phoneTextField.rawText)
                setResult(RESULT_CODE_NEW_CLIENT, intent)
                finish()
            }
            .show()
    }
}
