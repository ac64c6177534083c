/*
 * Small network-side helpers for the account code. sendPlan hands the current plan and its expiry
 * to the VPN side of the app, which runs in the same process and reads them from a preferences
 * file of its own; isMetered asks the system whether the active network is metered.
 */
package app.glass;

import android.content.Context;
import android.net.ConnectivityManager;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    /** Records plan ("pro" or "free") and expiry in seconds (null when unknown) for the VPN side. */
    public static void sendPlan(Context context, String plan, Long expiresAtSec) {
        android.content.SharedPreferences.Editor e =
                context.getSharedPreferences("MetrixPlan", 0).edit().putString("plan", plan);
        if (expiresAtSec != null) {
            e.putLong("planExp", expiresAtSec);
        } else {
            e.remove("planExp");
        }
        e.apply();
    }

    /** True when the active network is metered (mobile data, a metered Wi-Fi). */
    public static boolean isMetered(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.isActiveNetworkMetered();
    }
}
