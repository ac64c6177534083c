/*
 * Auto-connect under Robolectric: the app class the manifest names starts and registers the network
 * watcher; job 9601 follows the stored mode (cancelled when off, unmetered network for wifi, any
 * network otherwise); a new Wi-Fi or cellular network that matches the mode queues an attempt, which
 * reaches the connect and its genuine-build refusal, while a network the mode does not cover, or a
 * device without VPN consent, gets none.
 */
package com.elbefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowVpnService;

import app.glass.AccountStore;
import app.glass.AutoConnectManager;
import app.glass.NetworkWatcher;

@RunWith(RobolectricTestRunner.class)
public class AutoConnectTest {
    private Context ctx;

    @Before
    public void setUp() {
        ctx = ApplicationProvider.getApplicationContext();
    }

    private void mode(String mode) {
        ctx.getSharedPreferences("MetrixNativeApp", 0).edit().putString("autoConnectMode", mode).commit();
    }

    @Test
    public void job9601FollowsTheMode() {
        assertTrue(ctx instanceof MetrixApp);
        JobScheduler jobs = ctx.getSystemService(JobScheduler.class);
        String[] modes = {"wifi", "mobile", "both", "off"};
        int[] network = {JobInfo.NETWORK_TYPE_UNMETERED, JobInfo.NETWORK_TYPE_ANY, JobInfo.NETWORK_TYPE_ANY, -1};
        for (int i = 0; i < modes.length; i++) {
            mode(modes[i]);
            AutoConnectManager.syncSchedule(ctx);
            JobInfo job = jobs.getPendingJob(9601);
            if (network[i] < 0) {
                assertNull(modes[i], job);
                continue;
            }
            assertEquals(modes[i], 1, jobs.getAllPendingJobs().size());
            assertEquals(modes[i], network[i], job.getNetworkType());
            assertTrue(job.isPersisted());
            assertEquals(AutoConnectJobService.class.getName(), job.getService().getClassName());
        }
    }

    private boolean attemptOnNewNetwork(NetworkWatcher watcher, ConnectivityManager cm, int id, int transport) throws Exception {
        Network net = ShadowNetwork.newInstance(id);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(cm).setNetworkCapabilities(net, caps);
        AutoConnectManager.lastConnectAttemptMillis = 0L;
        ShadowLog.clear();
        watcher.onAvailable(net);
        AutoConnectManager.executor.submit(() -> { }).get();
        watcher.onLost(net);
        boolean attempted = AutoConnectManager.lastConnectAttemptMillis != 0L;
        if (attempted) {
            assertTrue(ShadowLog.getLogsForTag("VpnWidgetHelper").stream()
                    .anyMatch(l -> l.msg.startsWith("Refusing to connect")));
        }
        return attempted;
    }

    @Test
    public void aNewMatchingNetworkQueuesAnAutoConnect() throws Exception {
        AccountStore.INSTANCE.init(ctx);
        AccountStore.INSTANCE.login("u-1", "secret", "Ana", "ana@mail.org", "email");
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        AutoConnectManager.watcherRegistered = false; // registered once per JVM; this test's app needs its own
        AutoConnectManager.INSTANCE.registerWatcher(ctx);
        NetworkWatcher watcher = (NetworkWatcher) shadowOf(cm).getNetworkCallbacks().stream()
                .filter(c -> c instanceof NetworkWatcher).findFirst().get();

        mode("wifi");
        // No VPN consent yet: that needs a screen, so nothing is attempted.
        assertEquals(false, attemptOnNewNetwork(watcher, cm, 100, NetworkCapabilities.TRANSPORT_WIFI));
        ShadowVpnService.setPrepareResult(null);
        assertEquals(false, attemptOnNewNetwork(watcher, cm, 101, NetworkCapabilities.TRANSPORT_CELLULAR));
        assertEquals(true, attemptOnNewNetwork(watcher, cm, 102, NetworkCapabilities.TRANSPORT_WIFI));
        mode("mobile");
        assertEquals(true, attemptOnNewNetwork(watcher, cm, 103, NetworkCapabilities.TRANSPORT_CELLULAR));
        mode("off");
        assertEquals(false, attemptOnNewNetwork(watcher, cm, 104, NetworkCapabilities.TRANSPORT_WIFI));
    }
}
