package com.elbefen.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The launcher starts and shows the app's first screen. */
@RunWith(RobolectricTestRunner::class)
class NativeActivityTest {
    @get:Rule val compose = createAndroidComposeRule<NativeActivity>()

    @Test fun showsFirstScreen() {
        compose.onNodeWithText("Elbefen").assertExists()
    }
}
