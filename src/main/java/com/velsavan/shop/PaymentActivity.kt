/*
 * Shows a payment page in a WebView, starting from the URL in the "sberbank" intent extra. Every
 * load (the first, each link followed inside the page, and the closing one) goes through
 * webViewLoadUrl, which sets the device cookies on the site domain before loading. The order_id
 * taken from the starting URL is kept so that onDestroy can load the site's success page for that
 * order. With no extra, nothing loads and no order id is kept.
 */
package com.velsavan.shop

import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.velsavan.shop.core.Helper

class PaymentActivity : AppCompatActivity() {

    private val TAG = "PaymentActivity"

    private lateinit var cookieManager: CookieManager

    private lateinit var webViewPayment: WebView

    private lateinit var deviceId: String

    private var orderId: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)

        deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

        webViewPayment = findViewById(R.id.web_view_payment)
        // Must run before any webViewLoadUrl call, because it assigns the lateinit cookieManager
        // that call uses.
        setupWebView(webViewPayment)

        val url = intent.getStringExtra("sberbank").orEmpty()
        if (url.isNotEmpty()) {
            webViewLoadUrl(url, webViewPayment)
            // Stays null when the URL has no order_id parameter, and onDestroy then loads nothing.
            orderId = Uri.parse(url).getQueryParameter("order_id")
        }
    }

    private fun setupWebView(webView: WebView) {
        cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        webView.settings.apply {
            javaScriptEnabled = true
            allowContentAccess = true
            allowFileAccess = true
            cacheMode = WebSettings.LOAD_DEFAULT
            domStorageEnabled = true
        }

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Returning true cancels the WebView's own navigation, so the URL is reloaded here
                // and the cookies are set first.
                webViewLoadUrl(request?.url.toString(), webViewPayment)
                return true
            }
        }
    }

    private fun webViewLoadUrl(url: String, webView: WebView) {
        // All three cookies go to the domain from Helper.getSiteDomain, and the hash is Helper.md5
        // of Helper.secretKey followed by the device id.
        cookieManager.setCookie(Helper.getSiteDomain(), "device_id=${deviceId}")
        cookieManager.setCookie(Helper.getSiteDomain(), "hash=${Helper.md5(Helper.secretKey + deviceId)}")
        cookieManager.setCookie(Helper.getSiteDomain(), "code_version=26")
        webView.loadUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (orderId != null) {
            // Goes through the same cookie-setting path, with the stored order id as the query
            // value.
            webViewLoadUrl("${Helper.getSiteDomain()}catalog/pay?result=success&order_id=${orderId}", webViewPayment)
        }
    }
}
