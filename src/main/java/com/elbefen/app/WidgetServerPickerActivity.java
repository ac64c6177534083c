/*
 * Shows the saved servers as a list and, on a tap, selects that server and connects in the
 * background. Saved IDs from SavedServers are matched against ServerCatalog.listVisible. This
 * keeps the saved order and drops IDs that are no longer visible; if none are left, the empty view
 * replaces the list. The click handler disables the list and hands connectAsync to
 * VpnWidgetHelper's executor. The executor then posts the result toast, a widget refresh and
 * finish back to the main thread.
 */
package com.elbefen.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import shared.MetricsLogger;
import app.glass.ServerCatalog;
import app.glass.ServerInfo;
import shared.ServerPreferences;
import shared.SavedServers;
import shared.WidgetIds;
import shared.WidgetLayouts;

public class WidgetServerPickerActivity extends Activity {

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(WidgetLayouts.serverPicker);

        // Build list from the saved server IDs.
        List<ServerInfo> saved = new ArrayList<>();
        // The nested scan costs saved count times catalog size, and a duplicated saved ID produces
        // a duplicated row.
        for (String id : SavedServers.load(getApplicationContext())) {
            for (ServerInfo s : ServerCatalog.listVisible()) {
                if (s.id.equals(id)) { saved.add(s); break; }
            }
        }

        ListView listView = findViewById(WidgetIds.serverList);
        TextView empty = findViewById(WidgetIds.emptyView);

        if (saved.isEmpty()) {
            listView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            // Returning here leaves the activity open showing only the empty view; nothing in this
            // method finishes it.
            return;
        }

        // Adapter items are the server IDs; the label is set per row in getView
        List<String> displayNames = new ArrayList<>();
        // The adapter's own text view shows the ID, and a position indexes both lists identically
        // because both are built from the same saved list in the same order.
        for (ServerInfo s : saved) displayNames.add(s.id); // IDs
        final List<ServerInfo> servers = saved; // capture for row text

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                WidgetLayouts.serverRow,
                WidgetIds.serverIdText,
                displayNames
        ) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or recycles the row and fills serverIdText. The label
                // view is then overwritten on every call, so a recycled row never keeps a stale
                // label.
                View row = super.getView(position, convertView, parent);
                TextView tv = row.findViewById(WidgetIds.serverLabelText);
                tv.setText(servers.get(position).label);
                return row;
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The list is disabled before the work is queued, so a second tap cannot start a
            // second connect. It is never re-enabled because the activity finishes afterwards.
            ServerInfo chosen = servers.get(position);

            // Return quickly; widget will update after connect attempt completes
            listView.setEnabled(false);
            Toast.makeText(getApplicationContext(), "Connecting to " + chosen.name + "...", Toast.LENGTH_SHORT).show();

            // The application context is what the background work uses for logging, preferences,
            // the toast and the widget refresh.
            final Context app = getApplicationContext();
            VpnWidgetHelper.executor.execute(() -> connectAsync(app, chosen));
        });
    }

    /**
     * Runs on the background executor; the result is posted back to the main thread.
     */
    public final void connectAsync(Context app, ServerInfo chosen) {
        try {
            MetricsLogger.logServerChosen(app, chosen.id);
            // The selection is stored before connecting because VpnWidgetHelper.connect receives
            // only a context and no server.
            ServerPreferences.setSelected(app, chosen.id);

            // If something is running, stop it first
            if (VpnWidgetHelper.isVpnRunning(app)) {
                // A running tunnel is stopped first; the disconnect result is ignored and the
                // connect is attempted regardless.
                VpnWidgetHelper.disconnectVpn(app);
            }

            boolean connected = VpnWidgetHelper.connect(app);

            final boolean ok = connected;
            new Handler(getMainLooper()).post(() -> {
                if (!ok) {
                    // Unlike the toggle receiver, this path offers no reason text and does not
                    // launch the app.
                    String msg = VpnWidgetHelper.hasError
                            ? "Your account has been suspended."
                            : "Couldn't connect — open Astrix VPN once to set this up.";
                    Toast.makeText(app, msg, Toast.LENGTH_LONG).show();
                }
                VpnWidgetProvider.updateAll(app);
                // finish runs on success and on failure, after the widget refresh.
                finish();
            });
        } catch (Exception e) {
            Log.e("WidgetServerPicker", "Connect failed", e);
            // On an exception no toast or widget refresh is posted; the activity just closes.
            new Handler(getMainLooper()).post(this::finish);
        }
    }
}
