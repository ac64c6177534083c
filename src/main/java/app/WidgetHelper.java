/*
 * Text for the widgets. getWidgetSubtitle is the data-usage line of the large widget: what a free
 * account used of its monthly quota, formatted as on the plans screen ("1.5 GB of 10.0 GB"); null
 * for Pro or when no quota is known. updateIp keeps the latest exit IP the app looked up.
 */
package app;

import android.content.Context;

import java.util.Locale;

import app.glass.AccountStore;

public final class WidgetHelper {
    /** The exit IP from the latest lookup, or null before the first one. */
    public static volatile String lastIp;

    private WidgetHelper() {
    }

    public static String getWidgetSubtitle(Context context) {
        AccountStore store = AccountStore.INSTANCE;
        double limit = store.getFreeQuotaMb();
        if (store.isPro() || limit <= 0) return null;
        return formatDataSize(store.getUsedMb()) + " of " + formatDataSize(limit);
    }

    public static void updateIp(Context context, String ip) {
        lastIp = ip;
    }

    private static String formatDataSize(double mb) {
        return mb >= 1024.0 ? String.format(Locale.ENGLISH, "%.1f GB", mb / 1024)
                : String.format(Locale.ENGLISH, "%.0f MB", mb);
    }
}
