/*
 * Converts one hint string into a ContentType and back; the reverse cast expects
 * AndroidContentType.
 */
package app.glass

import androidx.compose.ui.autofill.AndroidContentType
import androidx.compose.ui.autofill.ContentType

fun String.toContentType(): ContentType = AndroidContentType(setOf(this))

fun ContentType.toStringArray(): Array<String> =
    (this as AndroidContentType).contentHints.toTypedArray()
