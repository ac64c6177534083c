/*
 * The "allow LAN" setting: the serviceEnabled flag the search panel's Allow LAN row writes
 * (ConfigFlags, saved in FeatureStore). allowedIps gives a WireGuard AllowedIPs
 * value: everything, or with LAN allowed everything except the private IPv4 ranges 10/8,
 * 172.16/12, 192.168/16 and link-local 169.254/16.
 */
package common;

import android.content.Context;

import app.glass.FeatureStore;

import java.util.ArrayList;
import java.util.List;

public final class LanSettings {
    private static final int[][] LAN_NETS = {
        {0x0A000000, 8}, {0xAC100000, 12}, {0xC0A80000, 16}, {0xA9FE0000, 16},
    };

    private LanSettings() {
    }

    public static boolean isLanAllowed(Context context) {
        return FeatureStore.isServiceEnabled(context);
    }

    public static String allowedIps(Context context) {
        if (!isLanAllowed(context)) return "0.0.0.0/0, ::/0";
        List<int[]> routes = new ArrayList<>();
        routes.add(new int[]{0, 0});
        for (int[] lan : LAN_NETS) {
            List<int[]> next = new ArrayList<>();
            for (int[] route : routes) subtract(route[0], route[1], lan[0], lan[1], next);
            routes = next;
        }
        StringBuilder sb = new StringBuilder();
        for (int[] r : routes) {
            sb.append((r[0] >>> 24) & 0xFF).append('.').append((r[0] >>> 16) & 0xFF).append('.')
                    .append((r[0] >>> 8) & 0xFF).append('.').append(r[0] & 0xFF).append('/').append(r[1]).append(", ");
        }
        return sb.append("::/0").toString();
    }

    /** Adds to out the parts of address/prefix that lie outside net/len. */
    private static void subtract(int address, int prefix, int net, int len, List<int[]> out) {
        int common = Math.min(prefix, len);
        int mask = common == 0 ? 0 : -(1 << (32 - common));
        if ((address & mask) != (net & mask)) {
            out.add(new int[]{address, prefix});
            return;
        }
        if (prefix >= len) return;
        int bit = 1 << (31 - prefix);
        subtract(address & ~bit, prefix + 1, net, len, out);
        subtract(address | bit, prefix + 1, net, len, out);
    }
}
