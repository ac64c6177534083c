/*
 * Reads the SDK level once, at class load, and reports whether it is 34 or later.
 */
package app.glass;

import android.os.Build;

public abstract class ApiLevelCheck {
    public static final boolean API_34_PLUS = Build.VERSION.SDK_INT >= 34;

    public static final boolean isApi34Plus() {
        return API_34_PLUS;
    }
}
