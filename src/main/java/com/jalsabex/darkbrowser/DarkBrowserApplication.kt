package com.jalsabex.darkbrowser

import android.app.Application
import com.jalsabex.darkbrowser.di.appModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class DarkBrowserApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Koin starts here, once per process, so its modules are ready before any activity asks
        // for a view model.
        startKoin {
            androidContext(this@DarkBrowserApplication)
            modules(appModule)
        }
    }
}
