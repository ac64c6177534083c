/*
 * Keeps a foreground notification up while the VPN runs, and watches for inactivity. onCreate
 * marks the service running and publishes it in static fields for refreshNotification. It also
 * starts a five-second traffic poll and, on Android Q and later, a VPN network callback. The poll
 * disconnects the VPN once device-wide traffic has grown by at most 512 bytes per sample for 601
 * seconds. A lost VPN network schedules a delayed check that stops the service when neither this
 * app's VPN network nor XrayVpnService is up. onStartCommand must promote the service to
 * foreground, and onDestroy clears the shared flags before it releases the handler tasks and the
 * callback.
 */
package com.elbefen.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.service.quicksettings.TileService;
import android.util.Log;

import app.NotificationBuilders;
import app.NotificationChannels;
import app.R;
import app.glass.ServerCatalog;
import app.glass.ServerInfo;
import app.ServerSelection;
import app.glass.UsageTracker;

/**
 * Foreground service that shows the persistent VPN notification with server name + connected timer
 * and disconnects the VPN after a long period without traffic.
 */
public class VpnForegroundService extends Service {

    private static final int NOTIFICATION_ID = 7301;
    private static final String TAG = "VpnForegroundService";
    /**
     * 601 seconds with no counted traffic; the poll runs every 5 s, so the disconnect fires on the
     * first sample at or past this mark.
     */
    private static final long IDLE_DISCONNECT_MS = 601 * 1000L;

    /**
     * Static so that refreshNotification and other static callers can read it without binding;
     * onCreate sets it and onDestroy clears it.
     */
    private static volatile boolean running = false;
    /**
     * Lets the static refreshNotification reach the live service; onDestroy clears it only if it
     * still points at the same object, so a newer instance is not wiped.
     */
    private static volatile VpnForegroundService instance;
    private static volatile long startTimeMillis;

    private ConnectivityManager.NetworkCallback networkCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * elapsedRealtime of the last sample that counted as activity; 0 disables the idle check, and
     * onCreate seeds it so the idle clock starts at creation.
     */
    private long lastActivityTime = 0;
    /**
     * Previous combined rx+tx byte total; -1 means there is no baseline yet, so the next sample
     * only records one.
     */
    private long lastTrafficBytes = -1;
    private final Runnable trafficMonitor = new Runnable() {
        @Override
        public void run() {
            if (!isServiceActive()) return;
            long now = SystemClock.elapsedRealtime();
            // These totals cover every interface on the device, not just the tunnel; a negative
            // result means the counters are unsupported, and the block below is then skipped.
            long rx = TrafficStats.getTotalRxBytes();
            long tx = TrafficStats.getTotalTxBytes();
            if (rx >= 0 && tx >= 0) {
                long total = rx + tx;
                // The first sample, or a total that went backwards, becomes the new baseline and
                // counts as activity instead of producing a negative delta.
                if (lastTrafficBytes < 0 || total < lastTrafficBytes) {
                    lastTrafficBytes = total;
                    lastActivityTime = now;
                } else {
                    long delta = total - lastTrafficBytes;
                    lastTrafficBytes = total;
                    // Small trickles do not keep the tunnel alive: going from 10,000 to 10,300
                    // bytes is ignored, while going from 10,300 to 11,000 (a delta of 700) resets
                    // the idle clock.
                    if (delta > 512) {
                        lastActivityTime = now;
                    }
                }
            }
            // The disconnect runs on its own thread so the blocking call stays off the main
            // looper, and returning without reposting ends the poll.
            if (lastActivityTime > 0 && now - lastActivityTime >= IDLE_DISCONNECT_MS) {
                final android.content.Context ctx = getApplicationContext();
                new Thread(() -> {
                    try { VpnWidgetHelper.disconnectVpn(ctx); } catch (Throwable ignored) { }
                }, "mx-idle-disc").start();
                return;
            }
            // Re-arms every five seconds; the isServiceActive check at the top ends the chain once
            // onDestroy has run.
            handler.postDelayed(this, 5_000);
        }
    };

    /**
     * Posted 2.5 s after a VPN network is lost, which gives a reconnect time to bring a network
     * back before the service stops itself.
     */
    private final Runnable stopWhenIdle = new Runnable() {
        @Override
        public void run() {
            if (!isServiceActive()) return;
            // Either a VPN network owned by this app's UID or a running XrayVpnService keeps the
            // service alive.
            if (isVpnNetworkActive() || XrayVpnService.isRunning()) return;
            stopSelf();
            try {
                VpnWidgetProvider.updateAll(getApplicationContext());
            } catch (Exception ignored) { }
            try {
                // Asks the system to rebind the quick settings tile so it redraws for the stopped
                // state.
                TileService.requestListeningState(getAppContext(), new ComponentName(getApplicationContext(), VpnQuickSettingsTileService.class));
            } catch (Exception ignored) { }
        }
    };

    public static boolean isRunning() {
        return running;
    }

    public static boolean isServiceActive() {
        return running;
    }

    /** Re-posts the ongoing notification. */
    public static void refreshNotification() {
        // Does nothing when no instance is live, and any failure while posting is swallowed.
        VpnForegroundService s = instance;
        if (s == null || !running) return;
        try {
            NotificationManager nm = s.getSystemService(NotificationManager.class);
            if (nm != null) {
                nm.notify(NOTIFICATION_ID, s.buildNotification());
            }
        } catch (Exception ignored) {}
    }

    private Notification buildNotification() {
        NotificationManager nm = getSystemService(NotificationManager.class);
        // This runs on every build; creating a channel with an id that already exists does not add
        // a second channel, it only updates the existing one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null) {
            NotificationChannel ch = NotificationChannels.createChannel("metrix_vpn_status", "VPN Status", NotificationManager.IMPORTANCE_LOW);
            ch.setShowBadge(false);
            nm.createNotificationChannel(ch);
        }

        // Disconnect action button
        Intent disconnectIntent = new Intent(this, VpnDisconnectReceiver.class);
        disconnectIntent.setAction("com.elbefen.app.ACTION_DISCONNECT_VPN");
        // Request code 0 with FLAG_UPDATE_CURRENT means every rebuild reuses and refreshes the
        // same broadcast PendingIntent.
        PendingIntent disconnectPending = PendingIntent.getBroadcast(
            this, 0, disconnectIntent,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Tapping the notification opens NativeActivity on the home deep link, and CLEAR_TOP plus
        // SINGLE_TOP reuse an existing instance.
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("elbefen://home"), this, NativeActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, 0, open,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // The chronometer counts up from the setWhen value, which is the time this service was
        // created.
        Notification.Builder b = NotificationBuilders.create(this, "metrix_vpn_status")
            .setContentTitle(getNotificationTitle())
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(0xFFF16C1A)
            .setOngoing(true)
            .setWhen(startTimeMillis)
            .setUsesChronometer(true)
            .setContentIntent(pi)
            .addAction(new Notification.Action.Builder(R.drawable.ic_notification, "Disconnect",
                disconnectPending).build());
        return b.build();
    }

    private String getNotificationTitle() {
        // Looks up the saved server id in the visible catalog; with no selection, or an id no
        // longer listed, the generic title is used.
        String selectedId = ServerSelection.getSelectedServerId(this);
        if (selectedId != null) {
            for (ServerInfo s : ServerCatalog.listVisible()) {
                if (s.id.equals(selectedId)) {
                    return s.name + " \u2014 Connected";
                }
            }
        }
        return "Astrix VPN \u2014 Connected";
    }

    /** Returns true if VPN network is active for this app's UID, or if it cannot be checked. */
    private boolean isVpnNetworkActive() {
        // Only reached from stopWhenIdle, which only the Q+ callback posts, so getOwnerUid (API
        // 29) is available here.
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return true;
            Network[] networks = cm.getAllNetworks();
            for (Network n : networks) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(n);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    if (caps.getOwnerUid() == android.os.Process.myUid()) return true;
                }
            }
        } catch (Exception ignored) {
            return true;
        }
        return false;
    }

    private Context getAppContext() {
        return getApplicationContext();
    }

    private void registerNetworkCallback() {
        // Below Q no callback is registered, so stopWhenIdle is never scheduled on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return;
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onLost(Network network) {
                    // Removing first debounces repeated losses, so one check runs 2.5 s after the
                    // last loss.
                    handler.removeCallbacks(stopWhenIdle);
                    handler.postDelayed(stopWhenIdle, 2500);
                }
            };
            // Default requests carry NOT_VPN, which would exclude VPN networks; removing it lets
            // the request match the VPN transport it adds.
            NetworkRequest req = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .build();
            cm.registerNetworkCallback(req, networkCallback);
        } catch (Exception ignored) {
            // Null tells releaseResources that there is nothing to unregister.
            networkCallback = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // running must be true before the poll is posted, because the poll returns at once while
        // it is false.
        running = true;
        instance = this;
        startTimeMillis = System.currentTimeMillis();
        UsageTracker.start(getApplicationContext());
        VpnWidgetLargeProvider.updateAll(getApplicationContext());
        lastActivityTime = SystemClock.elapsedRealtime();
        lastTrafficBytes = -1;
        handler.postDelayed(trafficMonitor, 5_000);
        registerNetworkCallback();
    }

    @Override
    public void onDestroy() {
        // Clearing running first makes any runnable already in the queue return early, even if it
        // fires before releaseResources removes it.
        running = false;
        if (instance == this) instance = null;
        releaseResources();
        UsageTracker.stop();
        VpnWidgetLargeProvider.updateAll(getApplicationContext());
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground has to follow the start request, and on API 34 and later it needs a
        // service type; if it throws, the service stops itself rather than run without its
        // notification.
        try {
            if (Build.VERSION.SDK_INT >= 34) {
                startForeground(NOTIFICATION_ID, buildNotification(), android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            } else {
                startForeground(NOTIFICATION_ID, buildNotification());
            }
        } catch (Exception e) {
            Log.e(TAG, "startForeground failed", e);
            stopSelf();
        }
        // START_STICKY asks the system to recreate the service after it is killed; the intent,
        // which may then be null, is never read here.
        return START_STICKY;
    }

    private void releaseResources() {
        // Both handler tasks and the callback belong to this instance and must be removed before
        // it goes away.
        handler.removeCallbacks(stopWhenIdle);
        handler.removeCallbacks(trafficMonitor);
        if (networkCallback != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) cm.unregisterNetworkCallback(networkCallback);
            } catch (Exception ignored) { }
            networkCallback = null;
        }
    }
}
