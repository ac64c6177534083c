/*
 * Called before each VpnService.Builder.excludeRoute. The call is part of the platform from API 33,
 * which the caller checks, so nothing needs loading.
 */
package shared;

public final class ExcludeRouteCompat {
    private ExcludeRouteCompat() {
    }

    public static void ensureLoaded() {
    }
}
