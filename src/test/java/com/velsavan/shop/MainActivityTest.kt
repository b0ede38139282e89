package com.velsavan.shop

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.velsavan.shop.core.SessionManager
import com.velsavan.shop.db.messages.Message
import com.velsavan.shop.repository.Repository
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.math.BigInteger
import java.security.MessageDigest

class MainActivityTest : AppTest() {
    private val site = "https://m.store.example/"
    private val views = listOf(R.id.web_view_catalog, R.id.web_view_service, R.id.web_view_garage, R.id.web_view_cabinet, R.id.web_view_bonus)
    private val pages = listOf("catalog/", "service/", "garage/", "cabinet/", "bonuses/").map { site + it }
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    /** The Play Store's part: hands the app the test's update manager. */
    @Implements(className = "com.google.android.play.core.appupdate.AppUpdateManagerFactory")
    class ShadowAppUpdateManagerFactory {
        companion object {
            var manager: AppUpdateManager? = null
            @JvmStatic @Implementation fun create(context: Context): AppUpdateManager = manager!!
        }
    }

    private fun open(product: String? = null): MainActivity {
        val intent = Intent(app, MainActivity::class.java)
        if (product != null) intent.putExtra("product_id", product)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
        return activity
    }

    private fun web(id: Int): WebView = activity.findViewById(id)
    private fun url(id: Int) = shadowOf(web(id)).lastLoadedUrl
    private fun shown() = views.filter { web(it).visibility == View.VISIBLE }
    private fun nav() = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
    private fun select(page: Int) { nav().selectedItemId = page }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun client(id: Int = R.id.web_view_garage) = shadowOf(web(id)).webViewClient
    private fun tap(link: String) = client().shouldOverrideUrlLoading(web(R.id.web_view_garage), Request(link))
    private fun screen() = texts(activity.window.decorView)
    private fun spinning() = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing
    private fun started() = shadowOf(activity).nextStartedActivity
    private fun clickText(text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(activity.window.decorView)!!.performClick()
    }

    @After
    fun mainThreadOnly() = ArchTaskExecutor.getInstance().setDelegate(null)

    @Test
    fun tabsShowOnePageEach() {
        open()
        assertEquals(pages, views.map { url(it) })
        assertEquals(listOf(R.id.web_view_garage), shown())
        select(R.id.page_service)
        assertEquals(listOf(R.id.web_view_service), shown())
    }

    @Test
    fun everyLoadSetsTheDeviceCookies() {
        open()
        val hash = BigInteger(1, MessageDigest.getInstance("MD5").digest(("YOUR_SECRET_KEY$DEVICE_ID").toByteArray())).toString(16).padStart(32, '0')
        CookieManager.getInstance().removeAllCookies(null)
        select(R.id.page_garage)
        val cookies = CookieManager.getInstance().getCookie(site).split("; ")
        assertEquals(setOf("device_id=$DEVICE_ID", "hash=$hash", "code_version=22"), cookies.toSet())
    }

    @Test
    fun reselectingATabReloadsItButNotTheCard() {
        open()
        for ((i, page) in listOf(R.id.page_catalog, R.id.page_service, R.id.page_garage, R.id.page_more).withIndex()) {
            select(page)
            web(views[i]).loadUrl("about:blank")
            select(page)
            assertEquals(pages[i], url(views[i]))
            assertEquals(listOf(views[i]), shown())
        }
        select(R.id.page_card)
        web(R.id.web_view_bonus).loadUrl("about:blank")
        select(R.id.page_card)
        assertEquals("about:blank", url(R.id.web_view_bonus))
    }

    @Test
    fun backWalksTheShownPageThenGoesToTheGarageThenLeaves() {
        open()
        select(R.id.page_catalog)
        shadowOf(web(R.id.web_view_catalog)).pushEntryToHistory(site + "catalog/")
        shadowOf(web(R.id.web_view_catalog)).pushEntryToHistory(site + "catalog/tyres/")
        activity.onBackPressed()
        assertEquals(site + "catalog/", web(R.id.web_view_catalog).url)
        assertEquals(listOf(R.id.web_view_catalog), shown())
        activity.onBackPressed()
        assertEquals(listOf(R.id.web_view_garage), shown())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aLoadErrorShowsTheNetworkPanelWhoseButtonReloadsAll() {
        open()
        val error = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        val panel = activity.findViewById<View>(R.id.network_error)
        client().onPageFinished(web(R.id.web_view_garage), site + "garage/")
        client().onReceivedError(web(R.id.web_view_garage), Request(site + "garage/x"), error)
        assertEquals(View.GONE, panel.visibility)
        select(R.id.page_garage)
        client().onReceivedError(web(R.id.web_view_garage), Request(site + "garage/"), error)
        assertEquals(View.VISIBLE, panel.visibility)
        assertTrue("Нет сети" in screen())
        views.forEach { web(it).loadUrl("about:blank") }
        activity.findViewById<View>(R.id.network_reload).performClick()
        assertEquals(pages, views.map { url(it) })
        assertEquals(View.GONE, panel.visibility)
    }

    @Test
    fun theSpinnerRunsWhileAPageLoads() {
        open()
        assertTrue(spinning())
        client().onPageFinished(web(R.id.web_view_garage), site + "garage/")
        assertFalse(spinning())
        client().onPageStarted(web(R.id.web_view_garage), site + "garage/car/", null)
        assertTrue(spinning())
    }

    @Test
    fun comingBackReloadsTheGarage() {
        open()
        web(R.id.web_view_garage).loadUrl("about:blank")
        controller.pause().stop().restart().start().resume()
        assertEquals(site + "garage/", url(R.id.web_view_garage))
    }

    @Test
    fun shareCommandSendsTheProductLink() {
        open()
        assertTrue(tap(site + "kotlin/share?product_id=77"))
        val sent = started()
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("text/plain", sent.type)
        assertEquals("https://shop.example/product/?product_id=77", sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun commandsAndOffSiteLinksOpenOtherScreens() {
        open()
        tap(site + "kotlin/messages")
        assertEquals(MessagesActivity::class.java.name, started().component!!.className)
        tap(site + "kotlin/barcode?2000123456789")
        val barcode = started()
        assertEquals(FullScreenBarcodeActivity::class.java.name, barcode.component!!.className)
        assertEquals("2000123456789", barcode.getStringExtra("barcode"))
        assertTrue(tap("https://maps.example/route?to=shop"))
        val browser = started()
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://maps.example/route?to=shop", browser.dataString)
        // A page of the site loads in the view itself.
        assertFalse(tap(site + "catalog/tyres/"))
        // An address that no installed app takes leaves the screen as it is.
        shadowOf(app).checkActivities(true)
        assertTrue(tap("mailto:shop@store.example"))
    }

    @Test
    fun serviceCommandAndCarLinksLoadTheServicePage() {
        open()
        views.forEach { web(it).loadUrl("about:blank") }
        tap(site + "kotlin/service")
        assertTrue(url(R.id.web_view_service).endsWith("/service"))
        assertEquals(site + "garage/", url(R.id.web_view_garage))
        assertEquals(listOf(R.id.web_view_garage), shown())
        tap(site + "service?car_id=5")
        assertTrue(url(R.id.web_view_service).endsWith("/service?car_id=5"))
        assertEquals(listOf(R.id.web_view_service), shown())
        assertEquals(R.id.page_service, nav().selectedItemId)
    }

    @Test
    fun fileInputGetsThePickedImageOrNone() {
        open()
        val picked = mutableListOf<Array<Uri>?>()
        val chrome = shadowOf(web(R.id.web_view_service)).webChromeClient
        for (result in listOf(Activity.RESULT_OK, Activity.RESULT_CANCELED)) {
            chrome.onShowFileChooser(web(R.id.web_view_service), { picked.add(it) }, null)
            val chooser = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val get = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_GET_CONTENT to "image/*", get.action to get.type)
            shadowOf(activity).receiveResult(chooser, result, Intent().setData(Uri.parse("content://media/external/images/7")))
        }
        assertArrayEquals(arrayOf(Uri.parse("content://media/external/images/7")), picked[0])
        assertArrayEquals(arrayOf<Uri>(), picked[1])
    }

    @Test
    fun logoutAsksThenClearsTheSessionAndGoesToSplash() {
        SessionManager(app).apply { setLogin(true); setClient("15", "Иван", "Петрович", "Сидоров", "79001234567", "i@mail.example") }
        open()
        tap(site + "kotlin/out")
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue("Выйти из аккаунта?" in texts(dialog.window!!.decorView))
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)
        assertTrue(SessionManager(app).isLogin())
        tap(site + "kotlin/out")
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(SplashActivity::class.java.name, started().component!!.className)
        assertTrue(activity.isFinishing)
        assertFalse(SessionManager(app).isLogin())
        assertEquals(null, SessionManager(app).getUserId())
    }

    @Test
    fun productLinkShowsTheItemInTheCatalog() {
        open(product = "4512")
        assertEquals(site + "item/4512", url(R.id.web_view_catalog))
        assertEquals(listOf(R.id.web_view_catalog), shown())
    }

    @Test
    fun aNewMessageShowsANoticeButNotTheOneSeenFirst() {
        // Room's background work runs in order on the test's thread, its results come on the main looper.
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
            override fun postToMainThread(runnable: Runnable) { Handler(Looper.getMainLooper()).post(runnable) }
            override fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()
        })
        val repository = GlobalContext.get().get<Repository>()
        open()
        repository.addMessage(Message(null, "m1", "Бонусы", "Начислено 100 бонусов", "bonus", 1L, 0))
        waitFor { "Начислено 100 бонусов" in screen() }
        clickText("закрыть")
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); "Начислено 100 бонусов" !in screen() }
        controller.pause().stop().destroy()
        open()
        assertFalse("Начислено 100 бонусов" in screen())
        repository.addMessage(Message(null, "m2", "Сервис", "Ваш автомобиль готов", "service", 2L, 0))
        waitFor { "Ваш автомобиль готов" in screen() }
    }

    @Test
    @Config(shadows = [ShadowAppUpdateManagerFactory::class])
    fun anAvailableUpdateDownloadsAndInstallsFromTheNotice() {
        val fake = FakeAppUpdateManager(app).apply { setUpdateAvailable(23) }
        ShadowAppUpdateManagerFactory.manager = fake
        open()
        assertTrue(fake.isConfirmationDialogVisible)
        fake.userAcceptsUpdate()
        fake.downloadStarts()
        fake.downloadCompletes()
        waitFor { "Обновление готово к установке. Перезапустить приложение?" in screen() }
        clickText("Ок")
        assertTrue(fake.isInstallSplashScreenVisible)
    }
}
