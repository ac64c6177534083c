/*
 * Renders the compact widget, which shows only a status label and a power circle. updateAll and
 * onUpdate send each widget id to updateWidget, which shows the intended state while a toggle is
 * running and the live VPN state otherwise. Colours follow the light or dark theme, and every tap
 * area sends the toggle broadcast to VpnWidgetToggleReceiver. VpnWidgetProvider.updateAll also
 * calls this updateAll.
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

public class VpnWidgetSmallProvider extends AppWidgetProvider {

    public static void updateAll(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context.getApplicationContext());
        ComponentName cn = new ComponentName(context, VpnWidgetSmallProvider.class);
        int[] ids = mgr.getAppWidgetIds(cn);
        for (int id : ids) {
            updateWidget(context, mgr, id);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            updateWidget(context, appWidgetManager, id);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager mgr, int appWidgetId) {
        boolean connected;
        // autoReconnect holds the target state while stopRequested is set, which keeps this widget
        // in step with the tile's optimistic display.
        if (VpnWidgetHelper.stopRequested) {
            connected = VpnWidgetHelper.autoReconnect;
        } else {
            connected = VpnWidgetHelper.isVpnRunning(context);
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_vpn_small);

        boolean isLight = VpnWidgetHelper.isLightTheme(context);

        // Background — dark vs light
        views.setInt(R.id.widget_root, "setBackgroundResource",
            isLight ? R.drawable.widget_bg_light : R.drawable.widget_bg_dark);

        // Theme-aware colors
        int colorPrimary = ContextCompat.getColor(context, isLight ? R.color.widget_text_primary_light : R.color.widget_text_primary_dark);
        // One of four accent colours by theme and state; the status text uses it only when
        // connected and falls back to the primary text colour otherwise.
        int colorAccent = ContextCompat.getColor(context, isLight ? (connected ? R.color.widget_accent_connected_light : R.color.widget_accent_disconnected_light) : (connected ? R.color.widget_accent_connected_dark : R.color.widget_accent_disconnected_dark));

        // Status text
        views.setTextViewText(R.id.widget_status, connected ? "Connected" : "Disconnected");
        views.setTextColor(R.id.widget_status, connected ? colorAccent : colorPrimary);

        // Tinted icon
        views.setInt(R.id.widget_power_icon, "setColorFilter", colorAccent);

        // Circle button background — subtle tinted circle
        views.setInt(R.id.widget_power_circle, "setBackgroundResource",
            connected ? R.drawable.widget_circle_bg_on : R.drawable.widget_circle_bg_off);

        // Tap anywhere to toggle the VPN
        Intent intent = new Intent(context, VpnWidgetToggleReceiver.class);
        intent.setAction("com.astrixvpn.app.WIDGET_TOGGLE_VPN");
        // The mutability flag is added only on S and later.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The widget id as request code keeps one PendingIntent per widget.
        PendingIntent pi = PendingIntent.getBroadcast(context, appWidgetId, intent, flags);
        views.setOnClickPendingIntent(R.id.widget_root, pi);
        views.setOnClickPendingIntent(R.id.widget_container, pi);
        views.setOnClickPendingIntent(R.id.widget_power_circle, pi);

        // Pushes the rebuilt views, which replace the previous ones.
        mgr.updateAppWidget(appWidgetId, views);
    }
}
