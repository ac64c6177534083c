/*
 * Stand-in for the Start.io OMID library's internal logger (utils.d): d() writes a debug line.
 */
package com.iab.omid.library.startio.utils;

import android.util.Log;

public final class d {
    private static final String TAG = "OMIDLIB";

    private d() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
