/*
 * The launcher: the one Activity that hosts the Compose UI. onCreate sets up the app's state in the
 * order the code needs (settings, account, API, the AppSettings hub, caches, engines, ad lifecycle),
 * starts the loops nothing else starts (connection monitor, traffic poll, chat monitor, notice
 * updates) and shows the root: the splash, then sign-in while signed out, else the tab screens
 * (home, servers, plans by AppSettings.homeTab) with a small tab bar, the search panel and the
 * sheet layer on top.
 * It also receives the elbefen:// deep links (home, update, inbox, x-auth, telegram-auth) that the
 * notifications and sign-in flows open; it is singleTask, so later links arrive in onNewIntent.
 */
package com.elbefen.app

import android.content.Intent
import android.os.Bundle
import android.view.HapticFeedbackConstants
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import app.glass.AccountStore
import app.glass.AnalyticsTracker
import app.glass.AppSettings
import app.glass.BenchmarkState
import app.glass.ConfigFlags
import app.glass.DevModeManager
import app.glass.EmailLoginViewModel
import app.glass.GlassRadius
import app.glass.GlassStyleLocal
import app.glass.GlassText
import app.glass.HomeScreen
import app.glass.LoginScreen
import app.glass.NativeVpnBridge
import app.glass.PlansScreen
import app.glass.RelayIpCache
import app.glass.RewardedAdManager
import app.glass.ServerPinger
import app.glass.ServersScreen
import app.glass.SearchResults
import app.glass.SearchState
import app.glass.SheetsKt2
import app.glass.SplashScreen
import app.glass.VpnConnectionManager
import app.glass.createGlassStyle
import app.glass.currentGlassStyle
import app.glass.deviceInfoReporter
import app.glass.glassBackground
import app.glass.glassClickable
import app.glass.glassSurface
import app.glass.runNoticeUpdates
import app.glass.startChatMonitor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectIndexed
import kotlinx.coroutines.launch

class NativeActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ConfigFlags.INSTANCE.initialize(this)
        AccountStore.INSTANCE.init(this)
        AccountApi.init(this)
        AppSettings.attach(this)
        AppSettings.loadPreferences(this)
        AppSettings.refreshDefaults()
        ServerPinger.attach(this)
        DevModeManager.restoreState(this)
        DevModeManager.refreshFromServer(this)
        AnalyticsTracker.restoreOrder()
        // The process-wide loops start once, not again when the activity is recreated.
        if (!started) {
            started = true
            RelayIpCache.start(this, AppSettings.scope)
            NativeVpnBridge.attach(this)
            RewardedAdManager.INSTANCE.registerLifecycle(application)
            AppSettings.startConnectionMonitor()
            AppSettings.startTrafficPoll()
            startChatMonitor()
            VpnConnectionManager.connectAutomatically()
            // The account's dates and this device's entry: at start when signed in, then after each sign-in.
            AppSettings.scope.launch {
                snapshotFlow { AccountStore.INSTANCE.uid }.collectIndexed { i, uid ->
                    if (uid.isNotEmpty()) { AppSettings.refreshAccount(); launch(Dispatchers.IO) { deviceInfoReporter(i > 0) } }
                }
            }
        }
        lifecycleScope.launch { runNoticeUpdates(this@NativeActivity) }
        openLink(intent)

        val info = packageManager.getPackageInfo(packageName, 0)
        val versionName = info.versionName ?: ""
        val versionCode = info.longVersionCode.toString()
        setContent {
            val dark = if (AccountStore.INSTANCE.themeMode == "system") isSystemInDarkTheme() else AccountStore.INSTANCE.isDarkTheme
            CompositionLocalProvider(GlassStyleLocal provides createGlassStyle(dark, ConfigFlags.INSTANCE.glassTinted)) {
                Root(versionName, versionCode)
            }
        }
    }

    /** Back in front after being hidden: the settings and the selection stored meanwhile (the widget's server picker) show, as at the start. */
    override fun onRestart() {
        super.onRestart()
        AppSettings.loadPreferences(this)
        AppSettings.refreshDefaults()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        openLink(intent)
    }

    /**
     * elbefen://home and update → the home tab, inbox → sheet 102, x-auth/telegram-auth → sign-in;
     * the widget's and tile's openSheet=data_limit extra → the data limit sheet (326).
     */
    private fun openLink(intent: Intent?) {
        if (intent?.getStringExtra("openSheet") == "data_limit") AppSettings.navigate(326)
        val uri = intent?.data ?: return
        if (uri.scheme != "elbefen") return
        when (uri.host) {
            "home", "update" -> AppSettings.navigateTo("home")
            "inbox" -> AppSettings.navigate(102)
            "x-auth", "telegram-auth" -> SignInHelper.handleAuthCallback(uri)?.let { if (it != "ignore") AppSettings.showError(it) }
        }
    }

    /** Sign-in with a provider: Google's account sheet, Telegram's bot, X's login page. */
    private fun signInWith(provider: String) {
        when (provider) {
            "google" -> lifecycleScope.launch {
                try {
                    val user = SignInHelper.signInWithGoogle(this@NativeActivity) ?: return@launch
                    val result = SignInHelper.registerUser(user.email, "google", user.name, user.idToken)
                    if (!result.success) AppSettings.showError(result.error ?: "This account is banned")
                } catch (e: Exception) {
                    AppSettings.showError("Google sign-in is not available")
                }
            }
            "telegram" -> SignInHelper.startTelegramLogin(this, lifecycleScope) { error -> error?.let { AppSettings.showError(it) } }
            else -> SignInHelper.openLoginPage(this, provider)
        }
    }

    /** The root: splash, then sign-in while signed out, else the tabs with the sheet layer on top. */
    @Composable
    private fun Root(versionName: String, versionCode: String) {
        var splashDone by rememberSaveable { mutableStateOf(false) }
        Box(Modifier.fillMaxSize().glassBackground()) {
            if (!splashDone) {
                SplashScreen(versionName, versionCode, onStart = { splashDone = true })
            } else if (!AccountStore.INSTANCE.isLoggedIn) {
                val scope = rememberCoroutineScope()
                val view = LocalView.current
                LoginScreen(remember {
                    EmailLoginViewModel(scope, { view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP) }, ::signInWith)
                })
            } else {
                val homeMap = rememberHomeMap()
                // Dev mode is asked for once the account's profile (its tags) is in.
                LaunchedEffect(AccountStore.INSTANCE.uid, AccountStore.INSTANCE.tags) { DevModeManager.enableIfAllowed(this@NativeActivity) }
                when (AppSettings.homeTab) {
                    "servers" -> ServersScreen()
                    "plans" -> PlansScreen()
                    else -> {
                        HomeScreen(homeMap)
                        // The developer tools' map benchmark flies this map while Home shows it.
                        DisposableEffect(homeMap) {
                            BenchmarkState.homeMapHolder = homeMap
                            onDispose { BenchmarkState.homeMapHolder = null }
                        }
                    }
                }
                TabBar(Modifier.align(Alignment.BottomCenter))
                if (DevModeManager.isEnabled) DevToolsControl(Modifier.align(Alignment.TopEnd))
                SearchResults()
                SheetsKt2.Sheets()
            }
            if (BenchmarkState.fpsOverlay) FrameRateLine(Modifier.align(Alignment.TopStart))
            Toast(Modifier.align(Alignment.TopCenter))
        }
    }

    /** The error and toast text (AppSettings.showError/showToast) until it clears itself. */
    @Composable
    private fun Toast(modifier: Modifier) {
        val message = AppSettings.transientMessage
        if (message.isEmpty()) return
        Box(
            modifier.windowInsetsPadding(WindowInsets.statusBars).padding(14.dp)
                .glassSurface(RoundedCornerShape(GlassRadius.card)).padding(horizontal = 16.dp, vertical = 10.dp)
        ) {
            GlassText(message, 13, FontWeight.Medium, currentGlassStyle().textColor)
        }
    }

    /** Three labelled tabs and Search (the search panel) inside the 86 dp HomeCard leaves free at the bottom. */
    @Composable
    private fun TabBar(modifier: Modifier) {
        val style = currentGlassStyle()
        Row(
            modifier.windowInsetsPadding(WindowInsets.navigationBars)
                .padding(start = 14.dp, end = 14.dp, bottom = 14.dp)
                .fillMaxWidth().height(60.dp)
                .glassSurface(RoundedCornerShape(GlassRadius.card)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            for ((tab, label) in listOf("home" to "Home", "servers" to "Servers", "plans" to "Plans", "search" to "Search")) {
                val selected = AppSettings.homeTab == tab
                Box(Modifier.weight(1f).fillMaxHeight().glassClickable { if (tab == "search") SearchState.isVisible = true else AppSettings.navigateTo(tab) }, contentAlignment = Alignment.Center) {
                    GlassText(label, 13, if (selected) FontWeight.Bold else FontWeight.Medium, if (selected) style.accent else style.textSecondary)
                }
            }
        }
    }

    companion object {
        private var started = false
    }
}
