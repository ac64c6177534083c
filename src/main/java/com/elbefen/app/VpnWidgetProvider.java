/*
 * Renders the medium widget and is the single refresh point for all widget sizes: its updateAll
 * redraws its own instances, then the small and large providers. updateWidget picks the shown
 * state the same way the other providers do, applies theme colours and state text, and points
 * every tap area at a toggle broadcast to VpnWidgetToggleReceiver.
 */
package com.elbefen.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import app.R;

public class VpnWidgetProvider extends AppWidgetProvider {

    /**
     * The tile service and stopWhenIdle call this, and this one call brings every widget size up
     * to date.
     */
    public static void refresh(Context context) { updateAll(context); }
    public static void updateAllWidgets(Context context) { updateAll(context); }

    public static void updateAll(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context.getApplicationContext());
        ComponentName cn = new ComponentName(context, VpnWidgetProvider.class);
        int[] ids = mgr.getAppWidgetIds(cn);
        for (int id : ids) {
            updateWidget(context, mgr, id);
        }
        // Also refresh small and large widgets
        VpnWidgetSmallProvider.updateAll(context);
        VpnWidgetLargeProvider.updateAll(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            updateWidget(context, appWidgetManager, id);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager mgr, int appWidgetId) {
        boolean connected;
        // While a toggle is running, the intended state stored in autoReconnect is shown, not the
        // live check.
        if (VpnWidgetHelper.stopRequested) {
            connected = VpnWidgetHelper.autoReconnect;
        } else {
            connected = VpnWidgetHelper.isVpnRunning(context);
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_vpn);

        boolean isLight = VpnWidgetHelper.isLightTheme(context);

        // Background — dark vs light
        views.setInt(R.id.widget_root, "setBackgroundResource",
            isLight ? R.drawable.widget_medium_bg_light : R.drawable.widget_medium_bg_dark);

        int colorPrimary = ContextCompat.getColor(context, isLight ? R.color.widget_text_primary_light : R.color.widget_text_primary_dark);
        int colorSecondary = ContextCompat.getColor(context, isLight ? R.color.widget_text_secondary_light : R.color.widget_text_secondary_dark);
        // The accent is one of four colours chosen by theme and state; it tints the power icon
        // and, only when connected, the status text.
        int colorAccent = ContextCompat.getColor(context, isLight ? (connected ? R.color.widget_accent_connected_light : R.color.widget_accent_disconnected_light) : (connected ? R.color.widget_accent_connected_dark : R.color.widget_accent_disconnected_dark));

        // "ASTRIX VPN" title
        views.setTextColor(R.id.widget_title, colorPrimary);

        views.setTextViewText(R.id.widget_status, connected ? "Connected" : "Disconnected");
        // A disconnected status uses the secondary colour, so only the connected state appears in
        // the accent.
        views.setTextColor(R.id.widget_status, connected ? colorAccent : colorSecondary);

        views.setTextViewText(R.id.widget_hint, connected ? "Tap to disconnect" : "Tap to connect");
        views.setTextColor(R.id.widget_hint, colorSecondary);

        // Button — tinted icon and background
        views.setInt(R.id.widget_power_icon, "setColorFilter", colorAccent);
        views.setInt(R.id.widget_button, "setBackgroundResource",
            connected ? R.drawable.widget_button_bg_on : R.drawable.widget_button_bg_off);
        views.setInt(R.id.widget_button_icon, "setColorFilter",
            connected ? 0xFFFFFFFF : colorPrimary);

        // Tap anywhere to toggle the VPN
        Intent intent = new Intent(context, VpnWidgetToggleReceiver.class);
        intent.setAction("com.astrixvpn.app.WIDGET_TOGGLE_VPN");
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The widget id is the request code, so each widget keeps its own PendingIntent under
        // FLAG_UPDATE_CURRENT.
        PendingIntent pi = PendingIntent.getBroadcast(context, appWidgetId, intent, flags);
        // Every tap area shares the one toggle intent.
        views.setOnClickPendingIntent(R.id.widget_root, pi);
        views.setOnClickPendingIntent(R.id.widget_button, pi);
        views.setOnClickPendingIntent(R.id.widget_status, pi);
        views.setOnClickPendingIntent(R.id.widget_hint, pi);
        views.setOnClickPendingIntent(R.id.widget_container, pi);

        mgr.updateAppWidget(appWidgetId, views);
    }
}
