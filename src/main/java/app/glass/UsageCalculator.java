/*
 * Counts the free tier's local data use per calendar day in its own preferences file. The count
 * belongs to the day it was taken on: a new day reads as zero and the first addition starts it
 * again. todayKey is the date text the server's dailyUsageDate is compared with (yyyy-MM-dd).
 */
package app.glass;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class UsageCalculator {
    private static final String PREFS = "MetrixUsage";

    private UsageCalculator() {
    }

    /** Today's date in the device's time zone, as yyyy-MM-dd. */
    public static String todayKey() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, 0);
    }

    /** Megabytes counted today; zero when the stored count belongs to another day. */
    public static double computeUsage(Context context) {
        SharedPreferences p = prefs(context);
        if (!todayKey().equals(p.getString("day", ""))) return 0.0;
        return Double.longBitsToDouble(p.getLong("mb", Double.doubleToLongBits(0.0)));
    }

    /** Adds megabytes to today's count and returns the new total. */
    public static double addUsage(Context context, double mb) {
        double total = computeUsage(context) + mb;
        prefs(context).edit().putString("day", todayKey())
                .putLong("mb", Double.doubleToLongBits(total)).apply();
        return total;
    }

    /** Starts today's count again from zero. */
    public static void resetUsage(Context context) {
        prefs(context).edit().putString("day", todayKey())
                .putLong("mb", Double.doubleToLongBits(0.0)).apply();
    }
}
