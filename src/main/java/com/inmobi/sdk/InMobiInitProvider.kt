/*
 * Lets the SDK start early in app launch. The platform creates registered content providers before
 * Application.onCreate runs, and this one passes only the application context.
 */
package com.inmobi.sdk

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

// Starts the SDK from the application context when the provider is created;
// the provider itself serves no data.
class InMobiInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        InMobiSdk.initFromContentProvider(context?.applicationContext)
        // Returning true reports a successful creation. The stubs below answer every query with
        // null and every write with zero rows.
        return true
    }

    override fun query(u: Uri, p: Array<out String>?, s: String?, sa: Array<out String>?, so: String?): Cursor? = null
    override fun insert(u: Uri, v: ContentValues?): Uri? = null
    override fun update(u: Uri, v: ContentValues?, s: String?, sa: Array<out String>?): Int = 0
    override fun delete(u: Uri, s: String?, sa: Array<out String>?): Int = 0
    override fun getType(u: Uri): String? = null
}
