/*
 * Plan check for the VPN side: "unrestricted" means a paid plan that has not expired, read from
 * the MetrixPlan preferences that app.glass.NetworkUtils.sendPlan writes (plan "pro", expiry in
 * seconds, no expiry stored = no end date).
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isUnrestricted(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("MetrixPlan", 0);
        if (!"pro".equals(prefs.getString("plan", null))) return false;
        long expiresAtSec = prefs.getLong("planExp", 0L);
        return expiresAtSec == 0L || expiresAtSec * 1000L > System.currentTimeMillis();
    }
}
