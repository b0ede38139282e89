/*
 * Runs a two-step phone sign-up screen. The get-code button checks surname, name and a 10-digit
 * phone, then posts them to the registration endpoint. On access, it stores the client in
 * SessionManager and starts a 60-second resend countdown. The auth button then posts the entered
 * SMS code with the stored user id to the sms endpoint, and finishes with RESULT_OK on access.
 * Both requests go through Helper.requestInBackground, whose callbacks treat the literal "error"
 * as failure and otherwise read a JSON "access" flag. codeSubmit depends on authSubmit having
 * stored the user id first.
 */
package com.velsavan.shop

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import br.com.sapereaude.maskedEditText.MaskedEditText
import com.velsavan.shop.core.Helper
import com.velsavan.shop.core.SessionManager
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONObject

class AuthActivity : AppCompatActivity() {
    private lateinit var surnameText: TextInputEditText
    private lateinit var surnameLayout: TextInputLayout
    private lateinit var nameText: TextInputEditText
    private lateinit var nameLayout: TextInputLayout
    private lateinit var phoneText: MaskedEditText
    private lateinit var phoneLayout: TextInputLayout
    private lateinit var codeText: TextInputEditText
    private lateinit var codeLayout: TextInputLayout
    private lateinit var buttonAuth: Button
    private lateinit var textPhoneMessage: TextView
    lateinit var textTry: TextView
    lateinit var buttonGetCode: Button
    private lateinit var sessionManager: SessionManager
    /**
     * Main-looper handler shared by the countdown runnable and onDestroy, so ticks run on the UI
     * thread and can all be cancelled together.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)

        sessionManager = SessionManager(this)

        surnameText = findViewById(R.id.newSurNameText)
        surnameLayout = findViewById(R.id.newSurNameLayout)
        nameText = findViewById(R.id.newNameText)
        nameLayout = findViewById(R.id.newNameLayout)
        phoneText = findViewById(R.id.newPhoneText)
        phoneLayout = findViewById(R.id.newPhoneLayout)
        codeText = findViewById(R.id.newSmsText)
        codeLayout = findViewById(R.id.newSmsLayout)
        buttonAuth = findViewById(R.id.button_auth)
        textPhoneMessage = findViewById(R.id.textPhoneMessageAuth)
        textTry = findViewById(R.id.text_try)
        buttonGetCode = findViewById(R.id.button_get_code)

        // orEmpty turns a missing "phone" extra into an empty string, so the field is left
        // untouched in that case.
        val phone = intent.getStringExtra("phone").orEmpty()
        if (phone.isNotEmpty()) phoneText.setText(phone)

        buttonGetCode.setOnClickListener { authSubmit(it) }
        buttonAuth.setOnClickListener { codeSubmit(it) }
    }

    private fun authSubmit(view: View) {
        val surname = surnameText.text.toString()
        val name = nameText.text.toString()
        // rawText holds the digits without mask characters, and exactly 10 are required; "+7" is
        // prefixed when stored, so 9001234567 becomes +79001234567.
        val phone = phoneText.rawText
        // All three fields are checked before returning, so every invalid field shows its error at
        // once and valid fields clear an earlier error.
        var hasError = false

        if (surname.isEmpty()) {
            surnameLayout.error = "Укажите фамилию"
            hasError = true
        } else surnameLayout.error = null

        if (name.isEmpty()) {
            nameLayout.error = "Укажите имя"
            hasError = true
        } else nameLayout.error = null

        if (phone.length != 10) {
            phoneLayout.error = "Номер не корректен"
            hasError = true
        } else phoneLayout.error = null

        if (hasError) return

        val jsonBody = JSONObject().apply {
            put("phone", phoneText.rawText)
            // The hash is Helper.md5 over Helper.secretKey joined with the raw phone; codeSubmit
            // builds it the same way, so both endpoints receive a matching phone and hash pair.
            put("hash", Helper.md5(Helper.secretKey + phoneText.rawText))
            put("surname", surname)
            put("name", name)
            put("app_id", Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID).toString())
            put("token", sessionManager.getFirebaseToken())
            put("code_version", BuildConfig.VERSION_CODE)
        }

        Helper.requestInBackground(this, Helper.getSiteDomain() + "access/registration", jsonBody.toString()) { result ->
            if (result == "error") {
                Snackbar.make(view, "Ошибка. Попробуйте позже...", Snackbar.LENGTH_LONG).show()
                return@requestInBackground
            }

            val jsonObject = JSONObject(result)
            if (jsonObject.getBoolean("access")) {
                // Saves the resend deadline as epoch milliseconds (now plus 60000) in the session,
                // and tryHandler reads it back from there.
                sessionManager.setTry(System.currentTimeMillis() + 60 * 1000)
                tryHandler()
                println(phone)
                // The user_id saved here is what codeSubmit later sends as client_id.
                sessionManager.setClient(
                    jsonObject.getString("user_id"),
                    name,
                    "",
                    surname,
                    "+7" + phone,
                    ""
                )
            } else {
                Snackbar.make(view, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Disables the get-code button, reveals the code field and auth button, then refreshes the
     * countdown text once a second until the stored deadline passes.
     */
    private fun tryHandler() {
        val tryTime = sessionManager.getTry()
        buttonGetCode.isEnabled = false
        textTry.visibility = View.VISIBLE

        codeLayout.visibility = View.VISIBLE

        textPhoneMessage.text = "Для продолжения дождитесь смс с кодом подтверждения"
        textPhoneMessage.visibility = View.VISIBLE

         buttonAuth.visibility = View.VISIBLE

        mainHandler.post(object : Runnable {
            override fun run() {
                val dtnow = System.currentTimeMillis()
                // If the deadline is 60000 ms away, the text shows 60. At 999 ms it shows 0,
                // because the integer division truncates. Once diff turns negative, the button is
                // re-enabled, the text hidden and the runnable no longer reposts itself.
                val diff = tryTime - dtnow
                if (diff < 0) {
                    mainHandler.removeCallbacks(this)

                    buttonGetCode.isEnabled = true
                    textTry.visibility = View.GONE
                } else {
                    textTry.text="Повторно получить код через ${(diff/1000).toInt()}"
                    mainHandler.postDelayed(this, 1000)
                }
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending countdown tick so the runnable cannot touch views after the activity
        // is destroyed.
        mainHandler.removeCallbacksAndMessages(null)
    }

    private fun codeSubmit(view:View) {
        val jsonBody = JSONObject().apply {
            put("phone", phoneText.rawText)
            put("hash", Helper.md5(Helper.secretKey + phoneText.rawText))
            put("code", codeText.text.toString())
            // client_id comes from the session, which authSubmit fills through setClient after a
            // successful registration.
            put("client_id", sessionManager.getUserId())
        }

        Helper.requestInBackground(this, Helper.getSiteDomain() + "access/sms", jsonBody.toString()) { result ->
            if (result == "error") {
                Snackbar.make(view, "Ошибка. Попробуйте позже...", Snackbar.LENGTH_LONG).show()
                return@requestInBackground
            }

            val jsonObject = JSONObject(result)
            if (jsonObject.getBoolean("access")) {
                codeLayout.error = null
                // RESULT_OK tells the launching activity that sign-up succeeded. A wrong code
                // instead leaves the screen open with an error on the code field.
                setResult(Activity.RESULT_OK)
                finish()
            }else codeLayout.error="Неправильный код"
        }
    }
}
