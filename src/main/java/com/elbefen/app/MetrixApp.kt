/*
 * Sets up the application in two stages. When the base context is attached, it wipes leftover data
 * once. When the app is created, it registers the auto-connect watcher. Each stage swallows its
 * own exceptions, so startup always continues.
 */
package com.elbefen.app

import android.app.Application
import android.content.Context
import app.glass.AutoConnectManager
import java.io.File

class MetrixApp : Application() {

    /**
     * Removes the data left by an earlier WebView (Capacitor) build, once.
     * Files are only deleted when `app_webview` or `CapacitorStorage.xml`
     * exists; `lib` and `code_cache` are kept.
     */
    private fun cleanLegacyFiles(base: Context) {
        val dataDir = File(base.applicationInfo.dataDir)
        val prefs = File(dataDir, "shared_prefs")
        val marker = File(prefs, "MxNativeClean.xml")
        // The check looks for a file, while the write below goes through SharedPreferences under
        // the same name. Both refer to shared_prefs/MxNativeClean.xml, so one commit stops all
        // later runs.
        if (marker.exists()) return
        val hasLegacy = File(dataDir, "app_webview").exists() ||
            File(prefs, "CapacitorStorage.xml").exists()
        if (hasLegacy) {
            dataDir.listFiles()?.forEach { f ->
                if (f.name == "lib" || f.name == "code_cache") return@forEach
                f.deleteRecursively()
            }
            base.cacheDir?.listFiles()?.forEach { it.deleteRecursively() }
            base.getExternalFilesDir(null)?.listFiles()?.forEach { it.deleteRecursively() }
        }
        // Write marker so this never runs again
        base.getSharedPreferences("MxNativeClean", MODE_PRIVATE).edit().putBoolean("done", true).commit()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Cleanup failures are ignored.
        runCatching { cleanLegacyFiles(base) }
    }

    override fun onCreate() {
        super.onCreate()
        // Failures are ignored.
        runCatching { AutoConnectManager.INSTANCE.registerWatcher(this) }
    }
}
