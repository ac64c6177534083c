/*
 * Records a server picked in the widget picker in the app's log (app.glass.Logger).
 */
package shared;

import android.content.Context;

import app.glass.Logger;

public final class MetricsLogger {
    private MetricsLogger() {
    }

    public static void logServerChosen(Context context, String id) {
        Logger.INSTANCE.log("SERVER", "chosen in the widget picker: " + id);
    }
}
