/*
 * Declares the Koin dependency graph: each single entry yields one shared instance per started
 * container, built on first request, and each viewModel entry builds a ViewModel whose constructor
 * arguments are resolved by type from those singletons. Koin must be started with an Android
 * context, because androidContext() and androidApplication() read it when an instance is created.
 */
package com.jalsabex.darkbrowser.di

import android.app.DownloadManager
import android.content.Context
import com.jalsabex.darkbrowser.download.DownloadHandler
import com.jalsabex.darkbrowser.download.DownloadStatusUpdater
import com.jalsabex.darkbrowser.favorites.FavoritesDataManager
import com.jalsabex.darkbrowser.helpers.SessionDesktopModeManager
import com.jalsabex.darkbrowser.home.BackgroundImageRepository
import com.jalsabex.darkbrowser.home.HomeViewModel
import com.jalsabex.darkbrowser.notification.NotificationPermissionViewModel
import com.jalsabex.darkbrowser.notification.NotificationPrefsRepository
import com.jalsabex.darkbrowser.pref.BillingPreferencesManager
import com.jalsabex.darkbrowser.pref.BrowserPreferencesManager
import com.jalsabex.darkbrowser.pref.DownloadPreferencesRepository
import com.jalsabex.darkbrowser.pref.ExtensionPreferencesManager
import com.jalsabex.darkbrowser.pref.HomePreferenceManager
import com.jalsabex.darkbrowser.pref.RateAppPreferenceManager
import com.jalsabex.darkbrowser.utilities.CheckAppUpdate
import com.jalsabex.darkbrowser.viewmodel.BrowseScreenViewModel
import com.jalsabex.darkbrowser.viewmodel.FavoritesViewModel
import com.jalsabex.darkbrowser.viewmodel.TabViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val appModule = module {
    single { DownloadPreferencesRepository(androidContext()) }
    single { DownloadStatusUpdater(androidContext()) }
    // get resolves the DownloadStatusUpdater singleton, so the handler shares one updater with
    // every other consumer; entry order in the module is irrelevant because lookup happens at
    // creation time.
    single { DownloadHandler(androidContext(), get<DownloadStatusUpdater>()) }
    // Exposes the platform DownloadManager for injection by type, so consumers need not query the
    // system service themselves.
    single { androidContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager }
    // Receives the Application object rather than a plain Context.
    single { HomePreferenceManager(androidApplication()) }
    single { BackgroundImageRepository(androidContext()) }
    single { RateAppPreferenceManager(androidContext()) }
    single { NotificationPrefsRepository(androidContext()) }
    single { FavoritesDataManager(androidContext()) }

    single { BrowserPreferencesManager() }
    single { SessionDesktopModeManager() }
    single { CheckAppUpdate() }

    single { BillingPreferencesManager(androidContext()) }

    single { ExtensionPreferencesManager(androidContext()) }

    // Each argument is fetched by explicit type, in HomeViewModel's constructor order.
    viewModel {
        HomeViewModel(
            get<HomePreferenceManager>(),
            get<BackgroundImageRepository>(),
            get<CheckAppUpdate>(),
            get<RateAppPreferenceManager>(),
            get<BillingPreferencesManager>(),
        )
    }

    viewModel { NotificationPermissionViewModel(get<NotificationPrefsRepository>()) }
    // BrowseScreenViewModel and TabViewModel receive the same BrowserPreferencesManager and
    // SessionDesktopModeManager instances, so state held in them is shared by both.
    viewModel {
        BrowseScreenViewModel(
            get<BrowserPreferencesManager>(),
            get<SessionDesktopModeManager>()
        )
    }
    viewModel {
        TabViewModel(
            get<BrowserPreferencesManager>(),
            get<SessionDesktopModeManager>()
        )
    }
    viewModel {
        FavoritesViewModel(
            get<FavoritesDataManager>()
        )
    }
}
