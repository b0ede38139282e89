/*
 * Routes app start. A stored login goes straight to MainActivity, carrying a product id from the
 * launching link if there is one. Otherwise the user is sent through LoginActivity and, for new
 * clients, on to AuthActivity. Both result launchers are registered in onCreate, only in the
 * not-logged-in branch, and onStart launches login once per fresh creation. A successful result
 * marks the session as logged in before opening MainActivity. Other results close the splash,
 * apart from the new-client code.
 */
package com.velsavan.shop

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.velsavan.shop.core.SessionManager

class SplashActivity : AppCompatActivity() {

    private lateinit var authForResult: ActivityResultLauncher<Intent>
    private lateinit var registerForResult: ActivityResultLauncher<Intent>
    private lateinit var sessionManager: SessionManager
    /**
     * A result code from LoginActivity that sends the user on to AuthActivity instead of closing.
     */
    private val RESULT_CODE_NEW_CLIENT = 101
    private var checkResultForFinish = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity has already launched login, whose result still comes back here.
        checkResultForFinish = savedInstanceState == null
        sessionManager = SessionManager(this)
        if (sessionManager.isLogin()) {
            val intent = Intent(this, MainActivity::class.java)
            val data: Uri? = getIntent()?.data
            // A null link becomes "null" here and fails the check, so no extra is added. A
            // matching link with product_id=42 puts "42" in the extra.
            if (data.toString().contains("product/?product_id")) {
                intent.putExtra("product_id", data?.getQueryParameter("product_id"))
            }
            startActivity(intent)
            finish()
        } else {
            // Registered during onCreate because the activity result API requires launchers to be
            // registered before the activity is started.
            authForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult finish()
                sessionManager.setLogin(true)
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }

            registerForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode != Activity.RESULT_OK) {
                    if (result.resultCode == RESULT_CODE_NEW_CLIENT) {
                        val i = Intent(this, AuthActivity::class.java)
                        // The phone from the login result is forwarded to AuthActivity; if it is
                        // missing, the extra is null.
                        i.putExtra("phone", result.data?.getStringExtra("phone"))
                        authForResult.launch(i)
                    } else {
                        finish()
                    }
                } else {
                    sessionManager.setLogin(true)
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
            }

        }
    }

    override fun onStart() {
        super.onStart()
        // While isLogin still reports the state seen in onCreate, a logged-in session makes the
        // first operand false. In that case the launcher, which was never registered, is not read.
        if ((!sessionManager.isLogin()) && checkResultForFinish) {
            registerForResult.launch(Intent(this, LoginActivity::class.java))
            // Cleared so that later onStart calls, such as returning from LoginActivity, do not
            // launch login again.
            checkResultForFinish = false
        }
    }


}
