/*
 * Starts Koin once when the application process is created, giving it the application context plus
 * the database and repository modules.
 */
package com.velsavan.shop.core

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class CoreApplication:Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@CoreApplication)
            modules(listOf(dbModule, repositoryModule))
        }
    }
}
