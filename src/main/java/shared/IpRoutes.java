/*
 * Builds the route prefix VpnService.Builder.excludeRoute takes (API 33).
 */
package shared;

import android.net.IpPrefix;

import java.net.InetAddress;

public final class IpRoutes {
    private IpRoutes() {
    }

    public static IpPrefix toRoute(InetAddress address, int prefixLength) {
        return new IpPrefix(address, prefixLength);
    }
}
