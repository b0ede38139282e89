/*
 * Hosts a shop website in five stacked WebViews, one per bottom-navigation tab, and switches tabs
 * by changing visibility rather than reloading. Every programmatic load goes through
 * webViewLoadUrl, which prefixes the site domain, sets device cookies and raises the shared
 * clearHistory flag; the WebViewClient lowers that flag when a page finishes, so the view's back
 * stack restarts at that page. The same client treats "/kotlin/..." links as native commands,
 * hands foreign domains to other apps and routes service links with a car id to the service tab.
 * currentView tracks the visible tab and drives both back handling and tab reselection. The
 * activity also shows a snackbar for each new stored message and runs a flexible Play update
 * check.
 */
package com.velsavan.shop

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velsavan.shop.core.Helper
import com.velsavan.shop.core.SessionManager
import com.velsavan.shop.databinding.ActivityMainBinding
import com.velsavan.shop.repository.Repository
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

import org.koin.android.ext.android.inject

class MainActivity : AppCompatActivity() {
    private val TAG = "MainActivity"
    /**
     * Settings.Secure.ANDROID_ID as text; it is sent as a cookie and is also the input to the hash
     * cookie in webViewLoadUrl.
     */
    private lateinit var deviceId: String
    /**
     * The WebView now shown. The navigation listener compares it with each tab to choose between
     * reloading and switching, and onBackPressed walks its history.
     */
    private lateinit var currentView: WebView
    private lateinit var webViewCatalog: WebView
    private lateinit var webViewService: WebView
    private lateinit var webViewGarage: WebView
    private lateinit var webViewBonus: WebView
    private lateinit var webViewCabinet: WebView
    private lateinit var networkError: LinearLayout
    private lateinit var sessionManager: SessionManager
    /**
     * Assigned in setupWebView, so setupWebView must run before the first webViewLoadUrl or this
     * lateinit field is read unset.
     */
    private lateinit var cookieManager: CookieManager
    private lateinit var bottomNavigationView: BottomNavigationView
    private lateinit var binding: ActivityMainBinding
    private lateinit var mSwipeLayout: SwipeRefreshLayout
    private lateinit var networkReload: Button

    private val repository: Repository by inject()

    /**
     * Holds the callback from the latest onShowFileChooser until chooserForResult answers it.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * One flag for all five views: each webViewLoadUrl raises it, and the next onPageFinished from
     * any view clears that view's history and lowers it. While it is raised, onReceivedError shows
     * the network error panel.
     */
    private var clearHistory = false
    /**
     * Null until the message observer first fires, so the message already stored at start is
     * remembered without a snackbar.
     */
    private var lastMessageId: Int? = null

    private lateinit var chooserForResult: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionManager = SessionManager(this)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        bottomNavigationView = findViewById(R.id.bottom_navigation)
        setBottomNavigationListener(bottomNavigationView)

        mSwipeLayout = findViewById(R.id.swipeRefreshLayout)
        val colors = intArrayOf(
            ContextCompat.getColor(this, R.color.purple_700),
            Color.GREEN,
            Color.CYAN
        )
        mSwipeLayout.setColorSchemeColors(*colors)
        // The swipe gesture stays off; the layout serves only as a loading spinner driven by page
        // start, page finish and webViewLoadUrl.
        mSwipeLayout.isEnabled = false

        // toString turns a null result into the text "null", so deviceId always has a value.
        deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID).toString()

        networkError = findViewById(R.id.network_error)
        networkReload = findViewById(R.id.network_reload)
        // The lambda reads the WebView fields only when tapped, after they are assigned below.
        // Each reload raises clearHistory again, so a repeated failure shows the panel again.
        networkReload.setOnClickListener {
            webViewLoadUrl("catalog/", webViewCatalog)
            webViewLoadUrl("service/", webViewService)
            webViewLoadUrl("garage/", webViewGarage)
            webViewLoadUrl("cabinet/", webViewCabinet)
            webViewLoadUrl("bonuses/", webViewBonus)
            networkError.visibility = LinearLayout.GONE
        }

        webViewCatalog = findViewById(R.id.web_view_catalog)
        webViewService = findViewById(R.id.web_view_service)
        webViewGarage = findViewById(R.id.web_view_garage)
        webViewCabinet = findViewById(R.id.web_view_cabinet)
        webViewBonus = findViewById(R.id.web_view_bonus)

        // Must come before the loads below, because setupWebView assigns cookieManager, which
        // webViewLoadUrl uses.
        setupWebView(webViewCatalog)
        setupWebView(webViewService)
        setupWebView(webViewGarage)
        setupWebView(webViewCabinet)
        setupWebView(webViewBonus)

        webViewLoadUrl("catalog/", webViewCatalog)
        webViewLoadUrl("service/", webViewService)
        webViewLoadUrl("garage/", webViewGarage)
        webViewLoadUrl("cabinet/", webViewCabinet)
        webViewLoadUrl("bonuses/", webViewBonus)

        // Garage is treated as home: onBackPressed falls back to it before leaving the activity.
        currentView = webViewGarage

        // Registered in onCreate because the Activity Result API needs registration before the
        // activity starts. A cancelled pick still answers the WebView with an empty array, so the
        // page's file input can open a chooser again.
        chooserForResult =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result?.resultCode != RESULT_OK) {
                    mFilePathCallback?.onReceiveValue(arrayOf())
                } else {
                    mFilePathCallback?.onReceiveValue(
                        arrayOf(
                            Uri.parse(
                                result?.data?.data.toString()
                            )
                        )
                    )
                }
            }

        // Подписываемся на ссобщение на главной
        repository.getLastMessage().observe(this) { message ->
            // An empty table counts as seen, so the first message stored later is new.
            if (message == null) lastMessageId = 0
            // Trace: first emission id 5 with lastMessageId null stores 5 with no snackbar; id 6
            // then shows a snackbar and stores 6; id 6 again shows nothing. If the first emission
            // is null, lastMessageId becomes 0, and a later id 7 is shown.
            message?.let {
                if (lastMessageId != null) {
                    if (lastMessageId != message.id) {
                        val snackbar =
                            Snackbar.make(bottomNavigationView, message.body, Snackbar.LENGTH_INDEFINITE)
                        snackbar.setAction("закрыть") {
                            snackbar.dismiss()
                        }
                        snackbar.anchorView = bottomNavigationView
                        snackbar.setBackgroundTint(Color.WHITE)
                        snackbar.setTextColor(Color.BLACK)
                        snackbar.show()
                    }
                }

                // Запоминаем последнее сообщение
                lastMessageId = message.id
            }
        }

        // Если в интенте передан товар - открываем его в каталоге
        val product = intent.getStringExtra("product_id")
        // With product_id "42", the catalog loads "item/42". Selecting the catalog item then runs
        // the navigation listener; because currentView is still garage, it only swaps visibility
        // and does not reload "catalog/" over the item page.
        if (!product.isNullOrEmpty()) {
            val url = "item/${product}"
            webViewLoadUrl(url, webViewCatalog)
            bottomNavigationView.selectedItemId = R.id.page_catalog
        }

        // проверка на обновления
        updateApp()
    }

    /**
     * Each view's children are removed before destroy, and all five views are destroyed together
     * with the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        webViewCatalog.removeAllViews()
        webViewCatalog.destroy()
        webViewService.removeAllViews()
        webViewService.destroy()
        webViewGarage.removeAllViews()
        webViewGarage.destroy()
        webViewCabinet.removeAllViews()
        webViewCabinet.destroy()
        webViewBonus.removeAllViews()
        webViewBonus.destroy()
    }

    /**
     * Back steps through the visible tab's history, then jumps to the garage tab, and only in the
     * garage does it leave the activity. Since each programmatic load clears history when its page
     * finishes, history holds only links followed since then.
     */
    override fun onBackPressed() {
        if (currentView.canGoBack()) {
            currentView.goBack()
        } else {
            // Если находимся не в гараже - то в гараж
            if (!currentView.url.toString().contains("/garage/")) {
                bottomNavigationView.selectedItemId = R.id.page_garage
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Нижние табы
     */
    private fun setBottomNavigationListener(bottomNavigationView: BottomNavigationView) {
        // Reselecting the visible tab reloads its start page; choosing another tab only changes
        // visibility, so that tab keeps its page and history. The card tab never reloads.
        // Returning true marks the item selected, and false for unknown ids leaves the selection
        // unchanged.
        bottomNavigationView.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.page_catalog -> {
                    if (currentView == webViewCatalog) {
                        webViewLoadUrl("catalog/", webViewCatalog)
                    } else {
                        webViewService.visibility = WebView.GONE
                        webViewGarage.visibility = WebView.GONE
                        webViewCabinet.visibility = WebView.GONE
                        webViewBonus.visibility = WebView.GONE

                        webViewCatalog.visibility = WebView.VISIBLE
                        currentView = webViewCatalog
                    }
                    true
                }
                R.id.page_service -> {
                    if (currentView == webViewService) {
                        webViewLoadUrl("service/", webViewService)
                    } else {
                        webViewCatalog.visibility = WebView.GONE
                        webViewGarage.visibility = WebView.GONE
                        webViewCabinet.visibility = WebView.GONE
                        webViewBonus.visibility = WebView.GONE

                        webViewService.visibility = WebView.VISIBLE
                        currentView = webViewService
                    }
                    true
                }
                R.id.page_garage -> {
                    if (currentView == webViewGarage) {
                        webViewLoadUrl("garage/", webViewGarage)
                    } else {
                        webViewCatalog.visibility = WebView.GONE
                        webViewService.visibility = WebView.GONE
                        webViewCabinet.visibility = WebView.GONE
                        webViewBonus.visibility = WebView.GONE

                        webViewGarage.visibility = WebView.VISIBLE
                        currentView = webViewGarage
                    }
                    true
                }
                R.id.page_card -> {
                    if (currentView != webViewBonus) {
                        webViewCatalog.visibility = WebView.GONE
                        webViewService.visibility = WebView.GONE
                        webViewGarage.visibility = WebView.GONE
                        webViewCabinet.visibility = WebView.GONE

                        webViewBonus.visibility = WebView.VISIBLE
                        currentView = webViewBonus
                    }
                    true
                }
                R.id.page_more -> {
                    if (currentView == webViewCabinet) {
                        webViewLoadUrl("cabinet/", webViewCabinet)
                    } else {
                        webViewCatalog.visibility = WebView.GONE
                        webViewService.visibility = WebView.GONE
                        webViewGarage.visibility = WebView.GONE
                        webViewBonus.visibility = WebView.GONE

                        webViewCabinet.visibility = WebView.VISIBLE
                        currentView = webViewCabinet
                    }
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Основные настройки WebView
     */
    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    private fun setupWebView(webView: WebView) {
        // Every call stores the same process-wide CookieManager. Third-party cookie acceptance is
        // set per WebView, so it is repeated for each view.
        cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.allowContentAccess = true
        settings.allowFileAccess = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.domStorageEnabled = true

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest?
            ): Boolean {
                val fullUrl = request?.url.toString()
                // Commands are matched with contains anywhere in the full URL and checked in
                // order, so a URL holding two markers takes the first branch. Returning true stops
                // the WebView from loading the URL itself.
                when {
                    // Кастомные команды из WebView
                    fullUrl.contains("/kotlin/share") -> {
                        // The share text is a fixed product address plus the link's query string;
                        // a link without a query adds the text "null".
                        send("https://shop.example/product/?" + request?.url?.query.toString())
                        return true
                    }
                    fullUrl.contains("/kotlin/service") -> {
                        // Reloads the service and garage start pages in the background without
                        // changing the visible tab.
                        webViewLoadUrl("/service", webViewService)
                        webViewLoadUrl("garage/", webViewGarage)
                        return true
                    }
                    fullUrl.contains("/kotlin/messages") -> {
                        startActivity(Intent(this@MainActivity, MessagesActivity::class.java))
                        return true
                    }
                    fullUrl.contains("/kotlin/out") -> {
                        exitConfirm()
                        return true
                    }
                    fullUrl.contains("/kotlin/barcode") -> {
                        // The link's query string is passed unchanged as the "barcode" extra.
                        val intent = Intent(this@MainActivity, FullScreenBarcodeActivity::class.java)
                        intent.putExtra("barcode", request?.url?.query.toString())
                        startActivity(intent)
                        return true
                    }
                    // открываем ссылку в стоннем сайте
                    !fullUrl.contains(Helper.getSiteDomain()) -> {
                        // Any URL without the site domain opens in another app through
                        // ACTION_VIEW, and true is returned either way, so the WebView stays on
                        // its current page.
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(request?.url.toString())))
                        } catch (e: ActivityNotFoundException) {
                            // No installed app takes this address: the page stays as it is.
                            e.printStackTrace()
                        }
                        return true
                    }
                }

                // inner links
                var url = request?.url?.path.toString()
                // Inner links are rebuilt as path plus query without scheme and host, because
                // webViewLoadUrl adds the domain again; for example, path "/service" and query
                // "car_id=3" give "/service?car_id=3".
                val query = request?.url?.query
                if (!query.isNullOrEmpty()) {
                    url = "$url?$query"
                }

                // Setting selectedItemId runs the navigation listener, which hides the other views
                // and makes the service view current.
                if (url.contains("/service?car_id")) {
                    webViewLoadUrl(url, webViewService)
                    webViewGarage.visibility = WebView.GONE
                    webViewService.visibility = WebView.VISIBLE
                    bottomNavigationView.selectedItemId = R.id.page_service
                    return true
                }

                // Other pages of the site load in the view itself, which keeps its back history.
                return false
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The spinner runs for every page start in any view, including links the WebView
                // loads itself.
                mSwipeLayout.isRefreshing = true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                mSwipeLayout.isRefreshing = false
                // Clearing in onPageFinished rather than before loadUrl keeps the finished page as
                // the first history entry, so back from it goes to onBackPressed's fallback.
                if (clearHistory) {
                    webView.clearHistory()
                    clearHistory = false
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // The panel is shown only for errors that arrive while clearHistory is raised,
                // meaning before any view has finished a page since the last programmatic load.
                if (clearHistory) {
                    networkError.visibility = LinearLayout.VISIBLE
                }
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Offers only images through ACTION_GET_CONTENT, and the result handler passes
                // back at most one Uri.
                val intent = Intent().setType("image/*").setAction(Intent.ACTION_GET_CONTENT)
                // A second chooser opened before the first returns replaces the stored callback.
                mFilePathCallback = filePathCallback

                chooserForResult.launch(Intent.createChooser(intent, "Select a file"))
                return true
            }
        }
    }

    /**
     * Отправка текста штатными средствами
     */
    private fun send(message: String) {
        // Starts ACTION_SEND with plain text directly, without a chooser wrapper.
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, message)
        intent.type = "text/plain"
        startActivity(intent)
    }

    /**
     * Загрузка страницы в WebView + проставление кукисов
     */
    private fun webViewLoadUrl(url: String, webView: WebView) {
        // The url is appended to the domain as it is, with no separator added, so callers pass it
        // in the form the domain needs.
        val fullUrl = Helper.getSiteDomain() + url

        // The cookies are set on the domain before every load, so the site receives device_id, a
        // hash made by Helper.md5 from Helper.secretKey followed by deviceId, and the build's
        // version code.
        cookieManager.setCookie(Helper.getSiteDomain(), "device_id=$deviceId")
        cookieManager.setCookie(Helper.getSiteDomain(), "hash=${Helper.md5(Helper.secretKey + deviceId)}")
        cookieManager.setCookie(Helper.getSiteDomain(), "code_version=${BuildConfig.VERSION_CODE}")

        // Raised before loadUrl so that the coming onPageFinished clears history and a failure
        // during the load shows the error panel.
        clearHistory = true

        webView.loadUrl(fullUrl)
        mSwipeLayout.isRefreshing = true
    }

    /**
     * Подтверждение выхода
     */
    private fun exitConfirm() {
        // The positive button acts only when a session is logged in: it clears the stored client
        // data, opens SplashActivity and finishes this activity. Otherwise the dialog simply
        // closes.
        MaterialAlertDialogBuilder(this)
            .setTitle(resources.getString(R.string.exit_confirm))
            .setNegativeButton(resources.getString(R.string.decline)) { dialog, _ ->
                dialog.dismiss()
            }
            .setPositiveButton(resources.getString(R.string.accept)) { _, _ ->
                // Разлогинивание
                if (sessionManager.isLogin()) {
                    sessionManager.setLogin(false)
                    sessionManager.setClient(null, null, null, null, null, null)
                    startActivity(Intent(this, SplashActivity::class.java))
                    finish()
                }
            }.show()
    }

    /**
     * Обновления приложения
     */
    private fun updateApp() {
        // Uses the Play in-app update API with the FLEXIBLE type, so the download runs in the
        // background while the app stays usable.
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        // Fires during a flexible download; once the status is DOWNLOADED, the snackbar's action
        // calls completeUpdate to install and restart.
        val newVersionState = InstallStateUpdatedListener { state ->
            // Версия загружена
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                val snackbar = Snackbar.make(
                    binding.root,
                    "Обновление готово к установке. Перезапустить приложение?",
                    Snackbar.LENGTH_INDEFINITE
                )
                snackbar.anchorView = bottomNavigationView
                snackbar.setBackgroundTint(Color.WHITE)
                snackbar.setTextColor(Color.BLACK)
                snackbar.setAction("Ок") { appUpdateManager.completeUpdate() }
                snackbar.show()
            }
        }

        // Registered before the update info is requested, so no install state reported after the
        // flow starts is missed.
        appUpdateManager.registerListener(newVersionState)
        // The listener holds this activity's views, so it goes when the activity is destroyed.
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) appUpdateManager.unregisterListener(newVersionState)
        })
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        // When an update is available, the flexible flow starts and the listener keeps waiting for
        // its download; otherwise there is nothing to track and the listener is removed.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
            ) {
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.FLEXIBLE,
                    this,
                    112
                )
            } else {
                appUpdateManager.unregisterListener(newVersionState)
            }

            // Версия загружена
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                val snackbar = Snackbar.make(
                    binding.root,
                    "Обновление готово к установке. Перезапустить приложение?",
                    Snackbar.LENGTH_INDEFINITE
                )
                snackbar.anchorView = bottomNavigationView
                snackbar.setBackgroundTint(Color.WHITE)
                snackbar.setTextColor(Color.BLACK)
                snackbar.setAction("Ок") { appUpdateManager.completeUpdate() }
                snackbar.show()
            }
        }
        // A failed update query is only printed, and the app continues without an update prompt.
        appUpdateInfoTask.addOnFailureListener { e -> e.printStackTrace() }
    }

    /**
     * Runs each time the activity comes back from the stopped state: the garage start page reloads
     * with fresh cookies, and its history is cleared again when the page finishes.
     */
    override fun onRestart() {
        super.onRestart()
        webViewLoadUrl("garage/", webViewGarage) // перезагрузка страницы при открытии
    }
}
