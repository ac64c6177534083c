/*
 * The OpenVPN plugin's names for the per-app split-tunnel settings (common.SplitTunnelSettings):
 * allow list = include mode.
 */
package app.glass;

import android.content.Context;

import java.util.List;
import java.util.Set;

import common.SplitTunnelSettings;

/**
 * Each method forwards to common.SplitTunnelSettings under the name the OpenVPN plugin calls,
 * passing arguments and results through unchanged.
 */
public final class VpnAppFilter {
    private VpnAppFilter() {
    }

    public static boolean isEnabled(Context context) {
        return SplitTunnelSettings.isEnabled(context);
    }

    public static boolean isAllowList(Context context) {
        return SplitTunnelSettings.isIncludeMode(context);
    }

    public static Set<String> getSavedSelection(Context context) {
        return SplitTunnelSettings.getApps(context);
    }

    /**
     * The selection is a parameter, so a caller can resolve a set other than the one
     * getSavedSelection returns.
     */
    public static List<String> resolveAllowed(Context context, Set<String> selection) {
        return SplitTunnelSettings.resolveIncluded(context, selection);
    }

    /**
     * Counterpart of resolveAllowed for the excluded side, taking the same selection.
     */
    public static List<String> resolveNotAllowed(Context context, Set<String> selection) {
        return SplitTunnelSettings.resolveExcluded(context, selection);
    }
}
