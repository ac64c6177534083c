/*
 * The launcher: the one Activity that hosts the Compose UI. It also receives the elbefen:// deep links
 * (home, update, inbox, x-auth, telegram-auth) that the notifications and sign-in flows open.
 */
package com.elbefen.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.text.BasicText

class NativeActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { BasicText("Elbefen") }
    }
}
