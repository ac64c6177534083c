/*
 * Per-app split tunnelling, from the MetrixNativeApp preferences: "splitEnabled", "splitInclude"
 * (true = only the chosen apps use the VPN, false = the chosen apps bypass it) and "splitApps"
 * (package names). The resolve methods keep the chosen packages that are installed.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SplitTunnelSettings {
    private SplitTunnelSettings() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("MetrixNativeApp", 0);
    }

    public static boolean isEnabled(Context context) {
        return prefs(context).getBoolean("splitEnabled", false);
    }

    public static boolean isIncludeMode(Context context) {
        return prefs(context).getBoolean("splitInclude", false);
    }

    public static Set<String> getApps(Context context) {
        return new HashSet<>(prefs(context).getStringSet("splitApps", Collections.<String>emptySet()));
    }

    public static List<String> resolveIncluded(Context context, Set<String> apps) {
        return installed(context, apps);
    }

    public static List<String> resolveExcluded(Context context, Set<String> apps) {
        return installed(context, apps);
    }

    private static List<String> installed(Context context, Set<String> apps) {
        PackageManager pm = context.getPackageManager();
        List<String> out = new ArrayList<>();
        for (String pkg : apps) {
            try {
                pm.getPackageInfo(pkg, 0);
                out.add(pkg);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        Collections.sort(out);
        return out;
    }
}
