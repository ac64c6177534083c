/*
 * Renders the large home-screen widget. updateAll and onUpdate both send each widget id through
 * updateWidget. updateWidget picks the state to show, applies a light or dark palette, fills in
 * the selected server's location and the data usage, and attaches click targets. Most of the
 * surface sends a toggle broadcast to VpnWidgetToggleReceiver, while the location pill and text
 * open WidgetServerPickerActivity. Each call builds a complete RemoteViews, so nothing from an
 * earlier update has to be kept.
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
import app.glass.ServerCatalog;
import app.glass.ServerInfo;
import app.ServerSelection;
import app.WidgetHelper;

public class VpnWidgetLargeProvider extends AppWidgetProvider {

    /**
     * Redraws every placed instance of this widget; it is called when the foreground service is
     * created and destroyed, and by VpnWidgetProvider.updateAll. With no widgets placed, the id
     * array is empty and nothing happens.
     */
    public static void updateAll(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context.getApplicationContext());
        ComponentName cn = new ComponentName(context, VpnWidgetLargeProvider.class);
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
        // During a toggle started from the tile, the target state stored in autoReconnect is shown
        // instead of the live VPN state, so the widget does not flip back before the toggle
        // finishes.
        if (VpnWidgetHelper.stopRequested) {
            connected = VpnWidgetHelper.autoReconnect;
        } else {
            connected = VpnWidgetHelper.isVpnRunning(context);
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_vpn_large);

        views.setTextViewText(R.id.widget_status, connected ? "Connected" : "Disconnected");
        views.setTextViewText(R.id.widget_hint, connected ? "Tap to disconnect" : "Tap to connect");

        // This one theme flag picks every background, logo, pill and text colour below, so they
        // always match.
        boolean isLight = VpnWidgetHelper.isLightTheme(context);

        // Background — dark vs light
        views.setInt(R.id.widget_root, "setBackgroundResource",
            isLight ? R.drawable.widget_bg_light : R.drawable.widget_bg_dark);

        // Logo mark — swap to light logo on light background
        views.setInt(R.id.widget_logo, "setImageResource",
            isLight ? R.drawable.widget_logo_light : R.drawable.widget_logo_dark);

        // Theme-aware pills — swap between dark/light backgrounds
        int pillBg = isLight ? R.drawable.widget_pill_light : R.drawable.widget_pill_dark;
        views.setInt(R.id.widget_location_pill, "setBackgroundResource", pillBg);
        views.setInt(R.id.widget_data_pill, "setBackgroundResource", pillBg);

        int colorPrimary = ContextCompat.getColor(context, isLight ? R.color.widget_text_primary_light : R.color.widget_text_primary_dark);
        int colorSecondary = ContextCompat.getColor(context, isLight ? R.color.widget_text_secondary_light : R.color.widget_text_secondary_dark);

        // "ASTRIX VPN" title
        views.setTextColor(R.id.widget_title, colorPrimary);

        // Status text
        views.setTextColor(R.id.widget_status, colorPrimary);

        // Detail text (tap hint)
        views.setTextColor(R.id.widget_hint, colorSecondary);

        // "DATA USED" label
        views.setTextColor(R.id.widget_data_label, colorSecondary);

        // Server location
        views.setTextColor(R.id.widget_location, colorPrimary);

        // Protocol name — tinted text, NO background pill
        views.setTextColor(R.id.widget_protocol, colorSecondary);

        // Data text
        views.setTextColor(R.id.widget_data_usage, colorPrimary);

        // Power button — tinted icon + circle and button backgrounds
        int buttonColor;
        // The accent depends on both theme and state: four colour resources cover light or dark,
        // each connected or disconnected.
        if (isLight) {
            buttonColor = ContextCompat.getColor(context, connected ? R.color.widget_accent_connected_light : R.color.widget_accent_disconnected_light);
        } else {
            buttonColor = ContextCompat.getColor(context, connected ? R.color.widget_accent_connected_dark : R.color.widget_accent_disconnected_dark);
        }
        views.setInt(R.id.widget_power_icon, "setColorFilter", buttonColor);
        views.setInt(R.id.widget_power_circle, "setBackgroundResource", connected ? R.drawable.widget_circle_bg_on : R.drawable.widget_circle_bg_off);
        views.setInt(R.id.widget_button, "setBackgroundResource",
            connected ? R.drawable.widget_button_bg_on : R.drawable.widget_button_bg_off);
        // When connected the button icon is white on the "on" background; otherwise it takes the
        // primary text colour.
        views.setInt(R.id.widget_button_icon, "setColorFilter",
            connected ? 0xFFFFFFFF : colorPrimary);

        // Location of the selected server
        String location = "\u2014";
        String selectedId = ServerSelection.getSelectedServerId(context);
        if (selectedId != null) {
            for (ServerInfo s : ServerCatalog.listVisible()) {
                if (s.id.equals(selectedId)) {
                    location = s.location;
                    break;
                }
            }
        }
        views.setTextViewText(R.id.widget_location, location);

        // Data usage
        String dataText = WidgetHelper.getWidgetSubtitle(context);
        // A null or empty subtitle falls back to the same dash.
        if (dataText == null || dataText.isEmpty()) dataText = "\u2014";
        views.setTextViewText(R.id.widget_data_usage, dataText);

        // Tap to toggle the VPN
        Intent toggleIntent = new Intent(context, VpnWidgetToggleReceiver.class);
        toggleIntent.setAction("com.astrixvpn.app.WIDGET_TOGGLE_VPN");
        // FLAG_IMMUTABLE is added only on Android 12 (S) and later, where a mutability flag is
        // required.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Using the widget id as the request code gives each placed widget its own PendingIntent,
        // so FLAG_UPDATE_CURRENT on one does not overwrite another's.
        PendingIntent togglePending = PendingIntent.getBroadcast(context, appWidgetId, toggleIntent, flags);
        // The same toggle intent goes on every tap area except the location pill and text, which
        // get the picker below.
        views.setOnClickPendingIntent(R.id.widget_container, togglePending);
        views.setOnClickPendingIntent(R.id.widget_button, togglePending);
        views.setOnClickPendingIntent(R.id.widget_power_circle, togglePending);
        views.setOnClickPendingIntent(R.id.widget_status, togglePending);
        views.setOnClickPendingIntent(R.id.widget_hint, togglePending);
        views.setOnClickPendingIntent(R.id.widget_data_pill, togglePending);
        views.setOnClickPendingIntent(R.id.widget_data_usage, togglePending);

        // Location pill and text open the server picker
        Intent pickerIntent = new Intent(context, WidgetServerPickerActivity.class);
        // The 1000000 offset keeps picker request codes apart from codes equal to bare widget ids;
        // for example, widget 42 uses 1000042.
        PendingIntent pickerPending = PendingIntent.getActivity(context, 1000000 + appWidgetId, pickerIntent, flags);
        views.setOnClickPendingIntent(R.id.widget_location_pill, pickerPending);
        views.setOnClickPendingIntent(R.id.widget_location, pickerPending);

        // Replaces the widget's whole view set with this RemoteViews.
        mgr.updateAppWidget(appWidgetId, views);
    }
}
