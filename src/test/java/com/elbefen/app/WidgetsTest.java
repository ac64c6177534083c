/*
 * The home-screen widgets, the toggle receiver, the quick settings tile and the server picker under
 * Robolectric: each widget size drawn by VpnWidgetProvider.updateAll for disconnected/connected in the
 * light and dark theme (texts, colours, backgrounds on the applied views); a widget tap and a tile tap
 * run the connect to the genuine-build refusal and then open the app; a widget tap while connected
 * brings the tunnel down; the picker lists the saved server and the app's favourites and stores the
 * one tapped.
 */
package com.elbefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.amnezia.awg.crypto.KeyPair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import app.R;
import common.ServerStore;
import shared.ServerPreferences;

/**
 * Each test runs against the Robolectric application context. Tunnel state lives in static members
 * of WireGuardVpnPlugin and VpnWidgetHelper, so what one test leaves behind is only undone by
 * tearDown.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Context ctx;
    /**
     * Set only by bringTunnelUp, so it stays null in tests that never call it;
     * widgetTapWhileConnectedBringsTheTunnelDown reads it to check the plugin's own view of the
     * tunnel.
     */
    private WireGuardVpnPlugin plugin;

    @Before
    public void setUp() {
        ctx = ApplicationProvider.getApplicationContext();
    }

    @After
    public void tearDown() throws Exception {
        // Stops any tunnel a test started and drops the static activeInstance, so the next test
        // starts disconnected; otherwise isVpnRunning could still be true at the start of the next
        // test.
        WireGuardVpnPlugin.stopAllTunnels(ctx);
        WireGuardVpnPlugin.activeInstance = null;
    }

    private void bringTunnelUp() throws Exception {
        plugin = new WireGuardVpnPlugin();
        plugin.attachContext(ctx);
        plugin.startWireGuard(common.WireGuardConfigBuilder.build(new KeyPair().getPrivateKey().toBase64(),
                "10.8.0.2/32", "10.8.0.1", new KeyPair().getPublicKey().toBase64(), "127.0.0.1:51820",
                "0.0.0.0/0, ::/0", null));
        assertTrue(VpnWidgetHelper.isVpnRunning(ctx));
    }

    /**
     * Submits an empty task and blocks on its future until it has run on VpnWidgetHelper's
     * executor. It then idles the main looper so toasts, activity starts and tile updates posted
     * by that work are delivered before the assertions.
     */
    private static void awaitWorker() throws Exception {
        VpnWidgetHelper.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Resolves a colour resource to the ARGB int that views report, so expected and actual colours
     * compare as plain ints.
     */
    private int color(int res) {
        return ctx.getColor(res);
    }

    /**
     * Returns the resource id the view's background was created from, via Robolectric's drawable
     * shadow, so backgrounds are compared by resource and not by pixels.
     */
    private static int bg(View root, int id) {
        return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Reads the colour of the PorterDuff filter on the ImageView; a view without such a filter
     * makes the cast or the call throw, which fails the test.
     */
    private static int tint(View root, int id) {
        return ((PorterDuffColorFilter) ((ImageView) root.findViewById(id)).getColorFilter()).getColor();
    }

    private static TextView text(View root, int id) {
        return root.findViewById(id);
    }

    @Test
    public void everyWidgetSizeShowsStateAndThemeThroughUpdateAll() throws Exception {
        ServerPreferences.setSelected(ctx, "Japan \u2014 Tokyo");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
        // Each size is registered with its own provider class and layout. The single updateAll
        // call per case must refresh all three ids that getViewFor reads back.
        int medium = widgets.createWidget(VpnWidgetProvider.class, R.layout.widget_vpn);
        int small = widgets.createWidget(VpnWidgetSmallProvider.class, R.layout.widget_vpn_small);
        int large = widgets.createWidget(VpnWidgetLargeProvider.class, R.layout.widget_vpn_large);

        // Disconnected runs first because only tearDown brings the tunnel down again. The theme
        // loop inside gives four cases in order: disconnected/light, disconnected/dark,
        // connected/light, connected/dark.
        for (boolean connected : new boolean[] {false, true}) {
            if (connected) bringTunnelUp();
            for (boolean light : new boolean[] {true, false}) {
                // Used as the message of every assertion, for example "connected/dark", so a
                // failure names its case.
                String state = (connected ? "connected" : "disconnected") + (light ? "/light" : "/dark");
                // commit writes synchronously, so the theme under MetrixTheme/mx_theme is stored
                // before updateAll reads it.
                ctx.getSharedPreferences("MetrixTheme", 0).edit().putString("mx_theme", light ? "light" : "dark").commit();
                VpnWidgetProvider.updateAll(ctx);

                int primary = color(light ? R.color.widget_text_primary_light : R.color.widget_text_primary_dark);
                int secondary = color(light ? R.color.widget_text_secondary_light : R.color.widget_text_secondary_dark);
                int accent = color(light
                        ? (connected ? R.color.widget_accent_connected_light : R.color.widget_accent_disconnected_light)
                        : (connected ? R.color.widget_accent_connected_dark : R.color.widget_accent_disconnected_dark));
                String status = connected ? "Connected" : "Disconnected";
                String hint = connected ? "Tap to disconnect" : "Tap to connect";
                int buttonBg = connected ? R.drawable.widget_button_bg_on : R.drawable.widget_button_bg_off;
                int circleBg = connected ? R.drawable.widget_circle_bg_on : R.drawable.widget_circle_bg_off;
                // Opaque white on the connected button, otherwise the theme's primary text colour.
                int buttonIcon = connected ? 0xFFFFFFFF : primary;

                View m = widgets.getViewFor(medium);
                assertEquals(state, status, text(m, R.id.widget_status).getText().toString());
                // The status colour differs per size when disconnected: the medium widget uses the
                // secondary colour, the small one the primary colour and the large one always uses
                // primary. All three sizes use the accent colour when connected.
                assertEquals(state, connected ? accent : secondary, text(m, R.id.widget_status).getCurrentTextColor());
                assertEquals(state, hint, text(m, R.id.widget_hint).getText().toString());
                assertEquals(state, secondary, text(m, R.id.widget_hint).getCurrentTextColor());
                assertEquals(state, primary, text(m, R.id.widget_title).getCurrentTextColor());
                assertEquals(state, accent, tint(m, R.id.widget_power_icon));
                assertEquals(state, buttonIcon, tint(m, R.id.widget_button_icon));
                assertEquals(state, buttonBg, bg(m, R.id.widget_button));
                assertEquals(state, light ? R.drawable.widget_medium_bg_light : R.drawable.widget_medium_bg_dark,
                        bg(m, R.id.widget_root));

                View s = widgets.getViewFor(small);
                assertEquals(state, status, text(s, R.id.widget_status).getText().toString());
                assertEquals(state, connected ? accent : primary, text(s, R.id.widget_status).getCurrentTextColor());
                assertEquals(state, accent, tint(s, R.id.widget_power_icon));
                assertEquals(state, circleBg, bg(s, R.id.widget_power_circle));
                assertEquals(state, light ? R.drawable.widget_bg_light : R.drawable.widget_bg_dark, bg(s, R.id.widget_root));

                View l = widgets.getViewFor(large);
                assertEquals(state, status, text(l, R.id.widget_status).getText().toString());
                assertEquals(state, primary, text(l, R.id.widget_status).getCurrentTextColor());
                assertEquals(state, hint, text(l, R.id.widget_hint).getText().toString());
                assertEquals(state, secondary, text(l, R.id.widget_data_label).getCurrentTextColor());
                // The location text comes from the selection saved at the start of the test and
                // must appear unchanged in every case.
                assertEquals(state, "Japan \u2014 Tokyo", text(l, R.id.widget_location).getText().toString());
                assertEquals(state, primary, text(l, R.id.widget_location).getCurrentTextColor());
                assertEquals(state, accent, tint(l, R.id.widget_power_icon));
                assertEquals(state, buttonIcon, tint(l, R.id.widget_button_icon));
                assertEquals(state, circleBg, bg(l, R.id.widget_power_circle));
                assertEquals(state, buttonBg, bg(l, R.id.widget_button));
                int pill = light ? R.drawable.widget_pill_light : R.drawable.widget_pill_dark;
                assertEquals(state, pill, bg(l, R.id.widget_location_pill));
                assertEquals(state, pill, bg(l, R.id.widget_data_pill));
                // The logo is checked by the resource of its image drawable, not its background.
                assertEquals(state, light ? R.drawable.widget_logo_light : R.drawable.widget_logo_dark,
                        shadowOf(((ImageView) l.findViewById(R.id.widget_logo)).getDrawable()).getCreatedFromResId());
            }
        }
    }

    private void toggle() throws Exception {
        // The tap on the small widget's power circle sends its PendingIntent; Robolectric hands the
        // broadcast to the manifest's receiver on the main looper, and the receiver's worker runs.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
        // A fresh small widget is created on each call; its power circle carries the click
        // PendingIntent.
        int id = widgets.createWidget(VpnWidgetSmallProvider.class, R.layout.widget_vpn_small);
        widgets.getViewFor(id).findViewById(R.id.widget_power_circle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        awaitWorker();
        // Holds after both a connect and a disconnect, so the flag must be cleared by the time the
        // worker finishes.
        assertFalse(VpnWidgetHelper.stopRequested);
    }

    @Test
    public void widgetTapConnectIsRefusedAndOpensTheApp() throws Exception {
        toggle();
        // The tunnel stays down after the refused connect.
        assertFalse(VpnWidgetHelper.isVpnRunning(ctx));
        // Not retryable, so no trampoline: the generic toast and the app's launcher activity.
        assertEquals(VpnWidgetHelper.failureMessage(), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity removes the recorded start it returns, so each started activity
        // can be inspected once.
        Intent launched = shadowOf((android.app.Application) ctx).getNextStartedActivity();
        assertEquals(NativeActivity.class.getName(), launched.getComponent().getClassName());
        // A plain launch of the app, without the extra that would open a sheet.
        assertFalse(launched.hasExtra("openSheet"));
    }

    @Test
    public void widgetTapWhileConnectedBringsTheTunnelDown() throws Exception {
        bringTunnelUp();
        toggle();
        assertFalse(VpnWidgetHelper.isVpnRunning(ctx));
        assertFalse(plugin.isVpnUpQuick());
        // Disconnecting starts no activity.
        assertEquals(null, shadowOf((android.app.Application) ctx).getNextStartedActivity());
    }

    @Test
    public void tileTapConnectIsRefusedAndCollapsesIntoTheApp() throws Exception {
        VpnQuickSettingsTileService tile = Robolectric.buildService(VpnQuickSettingsTileService.class).create().get();
        // The system's tile host: records what the tile asks it to start.
        PendingIntent[] started = new PendingIntent[1];
        Class<?> host = Class.forName("android.service.quicksettings.IQSService");
        // The proxy takes the place of the system's IQSService in the tile's private mService
        // field. Boolean methods answer false and others null. A method with any other primitive
        // return type would throw NullPointerException when null is unboxed, so only such calls
        // may reach it.
        ReflectionHelpers.setField(tile, "mService", Proxy.newProxyInstance(host.getClassLoader(), new Class<?>[] {host},
                (proxy, method, args) -> {
                    if (method.getName().equals("startActivity")) started[0] = (PendingIntent) args[1];
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));

        tile.onClick();
        // The tile shows active as soon as it is tapped, before the worker has run.
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState()); // optimistic
        awaitWorker();
        assertNotNull(started[0]);
        // getSavedIntent unwraps the Intent the tile's PendingIntent was made from.
        Intent launch = shadowOf(started[0]).getSavedIntent();
        assertEquals(NativeActivity.class.getName(), launch.getComponent().getClassName());
        // After the refusal the tile is set back to inactive.
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertFalse(VpnWidgetHelper.stopRequested);
    }

    @Test
    public void pickerListsTheSavedServerAndStoresTheChoice() throws Exception {
        // Built before any server is selected, so the empty view shows and the list is hidden.
        ActivityController<WidgetServerPickerActivity> empty = Robolectric.buildActivity(WidgetServerPickerActivity.class).setup();
        assertEquals(View.VISIBLE, empty.get().findViewById(R.id.server_empty).getVisibility());
        assertEquals(View.GONE, empty.get().findViewById(R.id.server_list).getVisibility());

        ServerPreferences.setSelected(ctx, "Japan \u2014 Tokyo");
        // A new activity is built after saving the selection, since the list is filled during
        // setup.
        WidgetServerPickerActivity picker = Robolectric.buildActivity(WidgetServerPickerActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.server_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Japan \u2014 Tokyo", ((TextView) row.findViewById(R.id.server_label)).getText().toString());

        // Clears the stored server so the assertion below proves the tap wrote it.
        ServerStore.saveServer(ctx, null);
        list.performItemClick(row, 0, 0);
        // The list is disabled at once, before the worker stores the choice.
        assertFalse(list.isEnabled());
        awaitWorker();
        assertEquals("Japan \u2014 Tokyo", ServerStore.getServer(ctx));
        // The next connect reads it (a Pro plan may pick any server).
        ctx.getSharedPreferences("MetrixPlan", 0).edit().putString("plan", "pro").commit();
        assertEquals("Japan \u2014 Tokyo", VpnWidgetHelper.getSelectedServer(ctx));
        // After storing the choice the picker also tries to connect; that attempt fails here,
        // shows this toast and then finishes the activity.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Couldn't connect"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pickerOffersTheAppsFavourites() throws Exception {
        // Favourites live in the AppSettings.INSTANCE singleton, which outlives a single test, so
        // they are cleared first. Each toggleFavorite call then adds its name, since neither is
        // present after the clear.
        app.glass.AppSettings.INSTANCE.getFavorites().clear();
        app.glass.AppSettings.INSTANCE.toggleFavorite(ctx, "Japan \u2014 Tokyo");
        app.glass.AppSettings.INSTANCE.toggleFavorite(ctx, "Netherlands \u2014 Amsterdam");
        WidgetServerPickerActivity picker = Robolectric.buildActivity(WidgetServerPickerActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.server_list);
        assertEquals(2, list.getAdapter().getCount());
        // Row order is not asserted, so the Amsterdam row's position is found through getItem
        // before it is clicked.
        int amsterdam = "Netherlands \u2014 Amsterdam".equals(list.getAdapter().getItem(0)) ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(amsterdam, null, list), amsterdam, 0);
        awaitWorker();
        assertEquals("Netherlands \u2014 Amsterdam", ServerStore.getServer(ctx));
    }
}
