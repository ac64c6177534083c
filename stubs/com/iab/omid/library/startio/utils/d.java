/*
 * Stand-in for the Start.io OMID library's internal logger (utils.d): a() writes a debug line,
 * b() a warning, c() an info line, d() a debug line.
 */
package com.iab.omid.library.startio.utils;

import android.util.Log;

public final class d {
    private static final String TAG = "OMIDLIB";

    private d() {
    }

    public static void a(String message) {
        Log.d(TAG, message);
    }

    public static void a(String message, Throwable error) {
        Log.d(TAG, message, error);
    }

    public static void b(String message) {
        Log.w(TAG, message);
    }

    public static void c(String message) {
        Log.i(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
