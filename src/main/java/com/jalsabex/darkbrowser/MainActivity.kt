package com.jalsabex.darkbrowser

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.navigation.compose.rememberNavController
import com.jalsabex.darkbrowser.helpers.NavGraph
import com.jalsabex.darkbrowser.ui.theme.AppTheme
import com.jalsabex.darkbrowser.ui.theme.ThemeManager
import com.jalsabex.darkbrowser.viewmodel.TabViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : ComponentActivity() {
    // The same activity-scoped instance that NavGraph gets with koinViewModel(activity).
    private val tabViewModel: TabViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: TabViewModel outlives a recreation, which would open the link again.
        if (savedInstanceState == null) handleViewIntent(intent)
        setContent {
            // remember keeps the toggled value across recompositions but not across recreation;
            // the saved state is then read again, so the last toggle is restored.
            var isDark by remember { mutableStateOf(ThemeManager.loadDarkModeState(this)) }
            AppTheme(darkTheme = isDark) {
                NavGraph(
                    navController = rememberNavController(),
                    isDarkTheme = isDark,
                    onToggleDarkMode = {
                        isDark = !isDark
                        ThemeManager.saveDarkModeState(this, isDark)
                    },
                    activity = this
                )
            }
        }
    }

    /**
     * Links that arrive while this activity already exists come here rather than to onCreate, so
     * they are always handled.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleViewIntent(intent)
    }

    // A link sent by another app: NavGraph opens it in a new tab.
    private fun handleViewIntent(intent: Intent?) {
        // Only ACTION_VIEW intents that carry a data string are forwarded; any other intent, or
        // one without data, is ignored.
        if (intent?.action == Intent.ACTION_VIEW) intent.dataString?.let { tabViewModel.handleExternalUrl(it) }
    }
}
