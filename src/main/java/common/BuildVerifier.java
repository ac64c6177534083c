/*
 * Genuine-build check before a headless connect. It is app.glass.IntegrityChecker's local tamper
 * scan ("modified build or hooking framework"), unchanged.
 */
package common;

import android.content.Context;

import app.glass.IntegrityChecker;

public final class BuildVerifier {
    private BuildVerifier() {
    }

    public static boolean isGenuine(Context context) {
        return IntegrityChecker.isEnvironmentClean(context);
    }
}
