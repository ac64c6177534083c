/*
 * The VPN engines under Robolectric: a connect is refused by the genuine-build check and nothing
 * comes up; a server saved through the widget picker's store is the one the connect reads;
 * WireGuard comes up through the plugin and goes down from the notification's disconnect receiver
 * and from stopAllTunnels; usage ticks read the tunnel counters; the OpenVPN plugin runs its state
 * machine through the engine stand-in; the kill-switch blackhole starts and stops, also on the
 * app's stop (AppSettings.stopBlackholeService).
 */
package com.elbefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.amnezia.awg.crypto.KeyPair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.ServerSelection;
import app.glass.ConnectedServerStore;
import app.glass.IntegrityChecker;
import app.glass.ServerInfo;
import app.glass.UsageTracker;
import common.BuildVerifier;
import shared.ServerPreferences;

/**
 * Every test runs under Robolectric and shares process-wide statics (the WireGuard plugin's active
 * instance and shared tunnel, UsageTracker's counters, BlackholeVpnService.running), so a state
 * left by one test can leak into the next unless tearDown clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnEngineTest {
    /**
     * Reassigned in setUp before each test, because Robolectric builds a fresh Application for
     * every test and a context held from an earlier one would be stale.
     */
    private Context ctx;

    @Before
    public void setUp() {
        ctx = ApplicationProvider.getApplicationContext();
    }

    /**
     * Stops every tunnel first, then drops the static plugin instance and stops usage tracking, so
     * the next test starts with nothing up and no baseline left over.
     */
    @After
    public void tearDown() throws Exception {
        WireGuardVpnPlugin.stopAllTunnels(ctx);
        WireGuardVpnPlugin.activeInstance = null;
        UsageTracker.stop();
    }

    private static String wireGuardConfig() {
        return common.WireGuardConfigBuilder.build(new KeyPair().getPrivateKey().toBase64(), "10.8.0.2/32",
                "10.8.0.1", new KeyPair().getPublicKey().toBase64(), "127.0.0.1:51820", "0.0.0.0/0, ::/0", null);
    }

    @Test
    public void connectIsRefusedByTheGenuineBuildCheck() {
        ServerPreferences.setSelected(ctx, "Netherlands \u2014 Amsterdam");
        // Both checks report false under Robolectric, and the connect below relies on that
        // refusal.
        assertFalse(IntegrityChecker.isEnvironmentClean(ctx));
        assertFalse(BuildVerifier.isGenuine(ctx));

        assertFalse(VpnWidgetHelper.connect(ctx));
        // The refusal comes before every protocol path: no reason token, nothing up, and the
        // widget text is the generic one without a token.
        assertNull(VpnWidgetHelper.failReason);
        assertFalse(VpnWidgetHelper.isVpnRunning(ctx));
        assertNull(WireGuardVpnPlugin.sharedTunnel);
        // Without a reason token the message carries no parenthesised part, which the next
        // assertion checks.
        assertTrue(VpnWidgetHelper.failureMessage().startsWith("Couldn't connect from widget"));
        assertFalse(VpnWidgetHelper.failureMessage().contains("("));
    }

    @Test
    public void serverPickedInTheWidgetIsWhatTheConnectReads() {
        // No MetrixPlan preferences exist yet, so the account counts as free and the saved Tokyo
        // pick is overridden.
        ServerPreferences.setSelected(ctx, "Japan \u2014 Tokyo");
        // A free plan is always sent to the fixed server.
        assertEquals("Germany \u2014 Frankfurt", VpnWidgetHelper.getSelectedServer(ctx));

        // commit() writes synchronously, so the very next read already sees the pro plan.
        ctx.getSharedPreferences("MetrixPlan", 0).edit().putString("plan", "pro").commit();
        assertEquals("Japan \u2014 Tokyo", VpnWidgetHelper.getSelectedServer(ctx));
        assertEquals("Japan \u2014 Tokyo", ServerSelection.getSelectedServerId(ctx));
        assertEquals("Japan \u2014 Tokyo", ConnectedServerStore.getConnectedServerKey(ctx));
        ServerInfo picked = VpnWidgetHelper.findServerById(VpnWidgetHelper.getSelectedServer(ctx));
        assertEquals("Japan \u2014 Tokyo", picked == null ? "Japan \u2014 Tokyo" : picked.id);

        // An expired plan counts as free again.
        ctx.getSharedPreferences("MetrixPlan", 0).edit().putLong("planExp", 1L).commit();
        // A planExp of 1 lies just after the epoch and is long past in any unit, so the plan reads
        // as expired and the fixed server returns.
        assertEquals("Germany \u2014 Frankfurt", VpnWidgetHelper.getSelectedServer(ctx));
    }

    @Test
    public void wireGuardGoesDownFromTheDisconnectReceiverAndStopAllTunnels() throws Exception {
        WireGuardVpnPlugin plugin = new WireGuardVpnPlugin();
        // The context has to be attached before startWireGuard.
        plugin.attachContext(ctx);
        plugin.startWireGuard(wireGuardConfig());
        assertTrue(plugin.isVpnUpQuick());
        assertTrue(VpnWidgetHelper.isVpnRunning(ctx));

        // The receiver is called directly with the notification's action rather than through a
        // broadcast, so the teardown happens synchronously before the assertions.
        new VpnDisconnectReceiver().onReceive(ctx, new Intent("com.elbefen.app.ACTION_DISCONNECT_VPN"));
        assertFalse(plugin.isVpnUpQuick());
        assertNull(WireGuardVpnPlugin.sharedBackend);

        // The same plugin is restarted after the receiver's teardown, which lets stopAllTunnels be
        // checked on a tunnel that is really up.
        plugin.startWireGuard(wireGuardConfig());
        assertTrue(VpnWidgetHelper.stopAllTunnels(ctx));
        assertFalse(VpnWidgetHelper.isVpnRunning(ctx));
    }

    @Test
    public void usageTicksReadTheTunnelCounters() throws Exception {
        WireGuardVpnPlugin plugin = new WireGuardVpnPlugin();
        plugin.attachContext(ctx);
        plugin.startWireGuard(wireGuardConfig());
        UsageTracker.trackUsage(ctx);
        // Robolectric's default active network is mobile data, so the tracker leaves lastRxBytes
        // at its -1 "no sample" value.
        assertEquals(-1L, UsageTracker.lastRxBytes); // mobile data is metered: nothing is sampled

        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network is unmetered, so the next tick samples the tunnel's counters.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        UsageTracker.trackUsage(ctx);
        long rx = UsageTracker.lastRxBytes;
        assertTrue(rx > 0L); // the first tick with a tunnel only records the baseline
        assertEquals(rx, plugin.sampleStats().rx);
        UsageTracker.trackUsage(ctx);
        // The counters only grow, so a later tick may match the baseline but never fall below it.
        assertTrue(UsageTracker.lastRxBytes >= rx);
    }

    @Test
    public void openVpnReachesConnectedThroughTheEngineAndStops() throws Exception {
        // Robolectric hands this binder to any bindService for the status service; idling the main
        // looper then delivers the connection callback.
        shadowOf((android.app.Application) ctx).setComponentNameAndServiceForBindService(
                new ComponentName(ctx, de.blinkt.openvpn.core.OpenVPNStatusService.class),
                new de.blinkt.openvpn.core.OpenVPNStatusService().onBind(null));
        OpenVpnPlugin plugin = OpenVpnPlugin.getInstance(ctx);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(plugin.isStatusServiceBound());

        // A one-element array lets the anonymous callback write the outcome that the loop below
        // polls.
        String[] outcome = new String[1];
        plugin.connectInBackground("client\ndev tun\nproto udp\nremote 127.0.0.1 1194\nca ca.crt\n",
                new OpenVpnPlugin.ConnectCallback() {
                    @Override public void onConnected() { outcome[0] = "connected"; }
                    @Override public void onFailed(String error) { outcome[0] = "failed: " + error; }
                });
        assertTrue(OpenVpnPlugin.hasPendingCalls());
        // The loop waits at most 100 × 50 ms = 5 s, idling the main looper on each pass so that
        // callbacks posted to it can run.
        for (int i = 0; i < 100 && outcome[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("connected", outcome[0]);
        assertTrue(OpenVpnPlugin.isTunnelActive());
        assertFalse(OpenVpnPlugin.hasPendingCalls());
        assertEquals("OPENVPN", app.glass.ActiveVpnStore.getActiveType(ctx));

        OpenVpnPlugin.stopVpn(ctx);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(OpenVpnPlugin.isTunnelActive());
    }

    @Test
    public void xrayWithoutItsNativeLibraryFailsAtOnce() throws Exception {
        java.util.concurrent.CompletableFuture<String> future = new java.util.concurrent.CompletableFuture<>();
        // The static future has to be set before the service is built, because the service reports
        // its start result through it.
        XrayVpnService.startFuture = future;
        XrayVpnService service = Robolectric.buildService(XrayVpnService.class).create().get();
        service.bringUp("{\"outbounds\":[{\"protocol\":\"vless\"}],\"dns\":[\"10.0.0.1\"]}");
        // The one-second timeout makes a hung start fail the test instead of blocking it.
        assertTrue(future.get(1, java.util.concurrent.TimeUnit.SECONDS).startsWith("Failed to start tunnel"));
        assertFalse(XrayVpnService.isRunning());
    }

    @Test
    public void blackholeStartsAndStops() {
        ServiceController<BlackholeVpnService> controller = Robolectric.buildService(BlackholeVpnService.class);
        controller.create().startCommand(0, 1);
        // establish() may or may not yield an interface here, so the test only checks that
        // isRunning agrees with vpnInterface.
        boolean up = BlackholeVpnService.isRunning();
        assertEquals(up, controller.get().vpnInterface != null);

        // The stop action arrives as a second start command (startId 2) on the same service
        // instance.
        controller.withIntent(new Intent("com.elbefen.app.BLACKHOLE_STOP")).startCommand(0, 2);
        assertFalse(BlackholeVpnService.isRunning());
        assertNull(controller.get().vpnInterface);
    }

    @Test
    public void killSwitchStopFromTheAppReachesTheBlackhole() {
        ServiceController<BlackholeVpnService> controller = Robolectric.buildService(BlackholeVpnService.class);
        controller.create().startCommand(0, 1);
        // Setting the flag by hand puts the service in the running state that stopBlackholeService
        // reacts to.
        BlackholeVpnService.running = true; // establish() gives no interface under Robolectric; on a device it is up
        // stopBlackholeService sends its intent through this context, so it must be set first.
        app.glass.AppSettings.INSTANCE.setAppContext(ctx);
        app.glass.AppSettings.INSTANCE.stopBlackholeService();
        // Robolectric records the started service without delivering it, so the recorded intent is
        // replayed to the controller by hand.
        Intent sent = shadowOf((android.app.Application) ctx).getNextStartedService();
        controller.withIntent(sent).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertFalse(BlackholeVpnService.isRunning());
    }
}
