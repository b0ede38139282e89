package com.velsavan.shop

import android.app.Activity
import android.content.Intent
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command (not part of the test run): launches the app from its launcher
 * intent as Android would, starts each activity that the one on top asks for, and prints what
 * the screen on top shows.
 */
class AppLauncher : AppTest() {
    @Test
    fun launch() {
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var top: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val activity = Class.forName(intent.component!!.className) as Class<Activity>
            top = Robolectric.buildActivity(activity, intent).setup().get()
            intent = shadowOf(top).nextStartedActivity
        }
        println("Screen on top: " + top!!.javaClass.simpleName)
        texts(top.window.decorView).forEach { println("  $it") }
    }
}
