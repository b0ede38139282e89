/*
 * Robolectric tests of the payment WebView. PaymentActivity is opened with the payment URL in the
 * sberbank extra, and the WebView shadow's last loaded URL tells what was shown. Destroying the
 * activity is where a result page is expected, and only when the payment URL carried an order_id.
 */
package com.velsavan.shop

import android.content.Intent
import android.webkit.CookieManager
import android.webkit.WebView
import com.velsavan.shop.core.Helper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PaymentActivityTest : AppTest() {
    private fun open(url: String) = Robolectric.buildActivity(PaymentActivity::class.java, Intent().putExtra("sberbank", url)).setup()

    @Test
    fun paymentPageLoadsWithCookiesKeepsLinksAndShowsResultOnClose() {
        val controller = open("https://pay.example/form?order_id=77")
        val webView = controller.get().findViewById<WebView>(R.id.web_view_payment)
        assertEquals("https://pay.example/form?order_id=77", shadowOf(webView).lastLoadedUrl)
        val cookies = CookieManager.getInstance().getCookie(Helper.getSiteDomain())
        // The site domain's cookies must carry the device id and an MD5 of the secret key followed
        // by that id.
        assertTrue(cookies, cookies.contains("device_id=$DEVICE_ID") && cookies.contains("hash=${Helper.md5(Helper.secretKey + DEVICE_ID)}"))

        // Returning true with the URL then loaded means links open inside this WebView rather than
        // leaving it.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, Request("https://pay.example/3ds")))
        assertEquals("https://pay.example/3ds", shadowOf(webView).lastLoadedUrl)

        controller.pause().stop().destroy()
        // The order_id 77 from the payment URL is carried into the result page's query.
        assertEquals("https://m.store.example/catalog/pay?result=success&order_id=77", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun closingWithoutOrderLoadsNoResultPage() {
        val controller = open("https://pay.example/form")
        val webView = controller.get().findViewById<WebView>(R.id.web_view_payment)
        controller.pause().stop().destroy()
        assertEquals("https://pay.example/form", shadowOf(webView).lastLoadedUrl)
    }
}
