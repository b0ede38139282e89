package com.velsavan.shop

import android.app.Application
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.widget.Button
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.velsavan.shop.db.AppDatabase
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/**
 * What the host gives the app on a device (an ANDROID_ID, a fresh process per test) and the
 * stand-in server's test endpoints (stubs/shop_server.py, started by .ci/run).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun device() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, DEVICE_ID)
    }

    @After
    fun endProcess() {
        stopKoin()
        AppDatabase.destroyAppDatabase()
    }

    /** A page's request, as the WebView hands it to the app's WebViewClient. */
    class Request(private val url: String) : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    companion object {
        const val DEVICE_ID = "a1b2c3d4e5f60718"

        /** Calls the stand-in server: GET without a body, else POST. */
        fun stub(path: String, body: String? = null): String {
            val connection = URL("https://m.store.example/$path").openConnection() as HttpsURLConnection
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        }

        /** The last SMS code the server sent to the phone. */
        fun smsCode(phone: String): String = JSONObject(stub("stub/sms?phone=$phone")).getString("code")

        fun serverDown(down: Boolean) {
            stub("stub/down", JSONObject().put("down", down).toString())
        }

        /** Runs the main looper until the condition holds: answers from the push channel come on other threads. */
        fun waitFor(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 15000
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return
                check(System.currentTimeMillis() < end) { "timed out" }
                Thread.sleep(50)
            }
        }

        /** The "get code" button waits for the shown countdown (login and registration). */
        fun counting(textTry: TextView, buttonGetCode: Button) =
            textTry.visibility == View.VISIBLE && textTry.text.startsWith("Повторно получить код через ") && !buttonGetCode.isEnabled

        /** Every text that a shown TextView under the view holds (snackbars included). */
        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString())
            view is TextInputLayout -> listOf(view.hint.toString() + ":") + texts(view.getChildAt(0))
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
