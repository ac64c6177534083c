/*
 * Stand-in for the Appodeal consent SDK's parameter helpers: resolveContext is the application
 * context of a consent update.
 */
package com.appodeal.consent.parameters

import android.content.Context
import com.appodeal.consent.ConsentUpdateRequestParameters

fun ConsentUpdateRequestParameters.resolveContext(): Context =
    context.applicationContext ?: context
