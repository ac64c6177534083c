/*
 * The README's start command (`mvn test -Dtest=StartApp`): runs the app's launcher, NativeActivity, in Robolectric,
 * with the API stand-in started in process unless -Delbefen.api.base points at a running one. It prints what the
 * screen shows (texts and clickable labels from the semantics tree); with the stand-in in process it then signs in
 * with the mailed code and prints Home for that free account. It runs at a phone's size, 411x891 dp. In native
 * graphics mode it saves a screenshot of the last screen under target/screenshots/.
 * Not part of the default test run (surefire only picks *Test classes).
 */
package com.elbefen.app

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import app.glass.AccountStore
import org.robolectric.annotation.Config
import stub.api.ApiStandIn
import stub.api.ApiStubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    companion object {
        init {
            if (System.getProperty("elbefen.api.base") == null) {
                System.setProperty("elbefen.api.base", ApiStubServer.start(0).baseUrl())
            }
        }
    }

    @get:Rule(order = 0) val engine = EngineHost()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<NativeActivity>()

    @Test fun start() {
        compose.mainClock.advanceTimeBy(4_000)
        compose.waitForIdle()
        println("=== screen ===")
        dump(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode(), 0)
        if (!AccountStore.INSTANCE.isLoggedIn && ApiStandIn.signIn("demo@mail.org", "Demo") != null) {
            compose.mainClock.advanceTimeBy(2_000)
            compose.waitForIdle()
            println("=== screen, signed in as demo@mail.org (free account) ===")
            dump(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode(), 0)
        }
        // Robolectric draws pixels only in its native graphics mode (-Drobolectric.graphicsMode=NATIVE), whose
        // runtime ships for x86_64 Linux; elsewhere the screen is printed only.
        if (System.getProperty("robolectric.graphicsMode") != "NATIVE") return
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware")
        val window = compose.activity.window
        val bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
        compose.runOnIdle { PixelCopy.request(window, bitmap, { }, Handler(Looper.getMainLooper())) }
        shadowOf(Looper.getMainLooper()).idle()
        val png = File("target/screenshots/start.png").apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== screenshot: $png ===")
    }

    private fun dump(node: SemanticsNode, depth: Int) {
        val texts = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
        val desc = node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
        val click = node.config.getOrNull(SemanticsActions.OnClick) != null
        val label = listOfNotNull(texts, desc).joinToString(" / ")
        if (label.isNotEmpty() || click) println("  ".repeat(depth) + (if (click) "[button] " else "") + label)
        node.children.forEach { dump(it, depth + 1) }
    }
}
