/*
 * Starts, stops and reports on an OpenVPN tunnel for the Capacitor web layer and for native
 * callers, such as the widget, the quick-settings tile and static helpers. A connect parses the
 * config into a profile and applies the per-app filter, then launches the service. It then parks
 * either a PluginCall in pendingCall or a ConnectCallback in pendingCallback and arms a shared
 * watchdog. Two service bindings feed shared state: serviceConnection supplies the binder used to
 * stop the tunnel, and statusServiceConnection delivers the state, log and byte-count callbacks
 * that settle the pending request and update connected, the counters and the debug trail. Static
 * helpers reach the live instance through mainInstance, which load() sets, so they see no tunnel
 * until some instance has loaded.
 */
package com.elbefen.app;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.service.quicksettings.TileService;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;

import androidx.activity.result.ActivityResult;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.IServiceStatus;
import de.blinkt.openvpn.core.IStatusCallbacks;
import de.blinkt.openvpn.core.LogItem;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNStatusService;
import de.blinkt.openvpn.core.Preferences;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.glass.ActiveVpnStore;
import app.glass.ConnectedServerStore;
import app.glass.IntegrityChecker;
import app.glass.ServerInfo;
import app.glass.Logger;
import app.glass.SelectedServerStore;
import app.glass.ServerCatalog;
import app.glass.TcpTlsProxy;
import app.glass.TrafficTotals;
import app.glass.UdpObfuscator;
import app.glass.VpnAppFilter;
import app.glass.VpnEventBus;

/**
 * Capacitor bridge to the ics-openvpn engine: builds the profile, binds {@code OpenVPNService} and
 * {@code OpenVPNStatusService}, tracks status and byte counts, runs the connect timeout, keeps a
 * debug trail and exposes {@code connect}/{@code disconnect}/{@code getStatus}/{@code getStats}.
 */
@CapacitorPlugin(name = "OpenVpn")
public class OpenVpnPlugin extends Plugin {

    /**
     * Completion contract for connects started without a PluginCall. Every path that settles
     * pendingCallback clears the field before calling either method, so one callback is not
     * reported twice through that field.
     */
    public interface ConnectCallback {
        void onConnected();
        void onFailed(String reason);
    }

    /**
     * Logs how long a connect attempt took and which transport it used, then forwards the result.
     */
    public static final class TimedConnectCallback implements ConnectCallback {
        /**
         * The wrapped callback gets the result only after the timing line has been logged.
         */
        public final ConnectCallback cb;
        /**
         * Taken from SystemClock.elapsedRealtime(), the same clock used for the elapsed figure, so
         * wall-clock changes do not skew it.
         */
        public final long startMs;
        public final String transport;

        public TimedConnectCallback(ConnectCallback cb, long startMs, String transport) {
            this.cb = cb;
            this.startMs = startMs;
            this.transport = transport;
        }

        @Override
        public void onConnected() {
            // Example: startMs 50000 and now 53200 give 3200, logged as "connected (direct) after
            // 3200 ms".
            long elapsed = SystemClock.elapsedRealtime() - startMs;
            logTimed("OpenVPN: connected (" + transport + ") after " + elapsed + " ms");
            cb.onConnected();
        }

        @Override
        public void onFailed(String reason) {
            long elapsed = SystemClock.elapsedRealtime() - startMs;
            logTimed("OpenVPN: failed (" + transport + ") after " + elapsed + " ms: " + reason);
            cb.onFailed(reason);
        }
    }

    /**
     * Set only after startVpnProfile succeeds. It is kept alive until a state callback, the
     * watchdog, a disconnect or a newer connect resolves or rejects it.
     */
    public volatile PluginCall pendingCall;
    /**
     * Native counterpart of pendingCall. startVpnProfile fails both fields before a new attempt,
     * so once a connect has started at most one of the two is set.
     */
    public volatile ConnectCallback pendingCallback;
    /**
     * Binder delivered by serviceConnection. It is null before binding and after every stop, and
     * the stop paths then fall back to a one-shot bind.
     */
    public IOpenVPNServiceInternal internalService;
    /**
     * Main-looper handler that runs the watchdog, the getStatus polling and notifyDown, so these
     * run on the main thread whatever thread a status callback arrives on.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public String config;
    public String profileName;
    /**
     * May be null. When set, it is written to SelectedServerStore the first time the tunnel
     * reports connected.
     */
    public String serverKey;
    /**
     * True only while the latest state callback reported LEVEL_CONNECTED, or after onTunnelUp.
     * Disconnects and the start of each attempt reset it.
     */
    public volatile boolean connected = false;
    /**
     * Start of the current attempt on the elapsedRealtime clock. The NOTCONNECTED grace window is
     * measured from this value.
     */
    public volatile long connectStartTime = 0;
    // Set once the service reports a state showing this attempt actually started a tunnel.
    // After that, a NOTCONNECTED is treated as a real failure rather than bind-time noise.
    public volatile boolean tunnelStarted = false;

    // Watchdog: reject the pending connect if the tunnel never comes up.
    private static final long CONNECT_TIMEOUT_MS = 25_000;
    // Grace window after connect() during which a NOTCONNECTED without a started tunnel is ignored.
    private static final long CONNECT_PROGRESS_TIMEOUT_MS = 1_500;

    /**
     * One shared instance, so removeCallbacks(timeoutRunnable) cancels whichever watchdog is
     * armed. Every arming path removes the old one first.
     */
    public final Runnable timeoutRunnable = this::onConnectTimeout;

    /**
     * Latest cumulative byte counts from the status service. updateByteCount derives the KB/s
     * rates from successive values.
     */
    public volatile long rxBytes = 0;
    public volatile long txBytes = 0;
    public volatile double rxRate = 0.0;
    public volatile double txRate = 0.0;
    /**
     * Wall-clock time of the last rate computation. Zero means no sample yet, so the next update
     * only sets the baseline.
     */
    public volatile long lastByteCountTime = 0;

    /**
     * load() sets this on whichever instance loaded last. handleOnDestroy clears it only if it
     * still points at the destroyed instance.
     */
    public static volatile OpenVpnPlugin mainInstance;
    // Headless (Capacitor-less) instance created by getInstance(Context) for background control.
    public static volatile OpenVpnPlugin headlessInstance;

    /**
     * Set only by init(). An instance Capacitor creates leaves it null and uses the bridge's
     * context instead.
     */
    public Context appContext;

    @Override
    public Context getContext() {
        // Every method here goes through getContext(), which is what lets a headless instance run
        // without a bridge.
        return appContext != null ? appContext : super.getContext();
    }

    /**
     * Bind this plugin to a plain {@link Context} so it can run without a WebView; {@link #load()}
     * sets up the service connections and {@link #getContext()} returns {@code appContext}.
     * Used by {@link #getInstance(Context)}.
     */
    public void init(Context context) {
        // Keeps the application context rather than the caller's, and must be set before load(),
        // because load() binds through getContext().
        this.appContext = context.getApplicationContext();
        load();
    }

    /** True while a connect is waiting for the service to bring the tunnel up. */
    public static boolean hasPendingCalls() {
        // Reads the volatile field once, so both checks look at the same instance.
        OpenVpnPlugin m = mainInstance;
        return m != null && (m.pendingCall != null || m.pendingCallback != null);
    }

    /** True if this plugin has an active tunnel. */
    public static boolean isTunnelActive() {
        OpenVpnPlugin main = mainInstance;
        // Reports the cached flag only. Unlike getStatus, it does not check that a VPN network is
        // up.
        return main != null && main.connected;
    }

    /** Fails the pending callback-based connect and tears the tunnel down. */
    public void abortConnect(String reason) {
        // The callback is failed first because disconnectVpn settles only pendingCall, so the
        // caller's reason reaches the callback rather than a later timeout.
        failPendingCallback(reason);
        try {
            disconnectVpn();
        } catch (Exception ignored) {
        }
    }

    /**
     * Stops the tunnel: uses the bound binder when there is one, otherwise binds once just to
     * issue the stop, then clears connection state and refreshes the widget and tile.
     */
    public void disconnectVpn() {
        // Stop the proxy wrappers so none outlives the tunnel.
        UdpObfuscator.reset();
        TcpTlsProxy.stopActive();
        // Stops the foreground notification service ahead of the tunnel. Errors are swallowed so
        // the teardown continues.
        try { getContext().stopService(new Intent(getContext(), VpnForegroundService.class)); }
        catch (Throwable ignored) {}
        try {
            // Skips the first three stack frames and appends at most four calling method names,
            // recording in the trail which path triggered the disconnect. It is wrapped so that
            // trail logging cannot interrupt the stop.
            StackTraceElement[] st = Thread.currentThread().getStackTrace();
            StringBuilder sb = new StringBuilder("D disconnectNative <-");
            for (int i = 3; i < Math.min(st.length, 7); i++) sb.append(' ').append(st[i].getMethodName());
            addDebugEntry(sb.toString());
        } catch (Throwable ignored) {}
        // A waiting pendingCallback is not touched here. Its watchdog stays armed and fails it
        // later unless another path settles it first.
        if (pendingCall != null) {
            PluginCall call = pendingCall;
            pendingCall = null;
            handler.removeCallbacks(timeoutRunnable);
            call.reject("Disconnected while still connecting");
        }
        // Because connected is already false when the service reports the drop, updateStateString
        // sees no connected-to-down transition and sends no callback-sourced DOWN event for this
        // disconnect.
        connected = false;

        // stopped records the service confirming the stop; bound records that the binder call went
        // through, even if it returned false.
        boolean stopped = false;
        boolean bound = false;
        if (internalService != null) {
            try {
                // Example: stopVPN returns false, so bound is true and no one-shot bind happens,
                // but the direct stopService below still runs.
                stopped = internalService.stopVPN(true);
                bound = true;
            } catch (RemoteException ignored) {}
        }
        // Reached with no binder or after a RemoteException from the bound one.
        if (!bound) {
            addDebugEntry("D no binder -> bind once to stop");
            // Bind the service once to issue the stop, then unbind and stop it.
            try {
                final Context ctx = getContext().getApplicationContext();
                Intent binderI = new Intent(ctx, OpenVPNService.class);
                binderI.setAction(OpenVPNService.START_SERVICE);
                // This connection issues the stop and then, in finally, unbinds itself and stops
                // the service, whether the stop call succeeded or threw.
                ctx.bindService(binderI, new ServiceConnection() {
                    @Override public void onServiceConnected(ComponentName name, IBinder service) {
                        try {
                            IOpenVPNServiceInternal svc = IOpenVPNServiceInternal.Stub.asInterface(service);
                            svc.stopVPN(true);
                        } catch (Exception ignored) {
                        } finally {
                            try { ctx.unbindService(this); } catch (Exception ignored) {}
                            try { ctx.stopService(new Intent(ctx, OpenVPNService.class)); } catch (Exception ignored) {}
                        }
                    }
                    @Override public void onServiceDisconnected(ComponentName name) {}
                }, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {}
        }
        // Runs whenever the bound stop was not confirmed, including when the one-shot bind is
        // still in flight, so the service is also stopped directly.
        if (!stopped) {
            try {
                getContext().stopService(new Intent(getContext(), OpenVPNService.class));
            } catch (Exception ignored) {}
        }
        try {
            // unbindService throws IllegalArgumentException when this connection is not bound, as
            // after an earlier stop; that case is ignored.
            getContext().unbindService(serviceConnection);
        } catch (IllegalArgumentException ignored) {}
        internalService = null;

        connected = false;
        // Zeroing lastByteCountTime makes the first byte-count update of the next tunnel only set
        // a baseline instead of computing a rate across tunnels.
        rxBytes = 0; txBytes = 0; rxRate = 0.0; txRate = 0.0; lastByteCountTime = 0;

        // The widget and tile read the new state only after connected and the counters are
        // cleared.
        VpnWidgetProvider.refresh(getContext());
        requestTileUpdate(getContext());
    }

    public final void createNotificationChannels() {
        // Notification channels exist only from Android O on, so earlier versions return without
        // creating anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null; no channel is created then.
        if (nm == null) return;
        int importance;
        // Each of the three fixed channel ids gets its own importance value, reassigned before
        // each creation.
        importance = 1;
        NotificationChannel bgChannel = new NotificationChannel("openvpn_bg", "VPN background", importance);
        nm.createNotificationChannel(bgChannel);
        importance = 2;
        NotificationChannel statChannel = new NotificationChannel("openvpn_newstat", "VPN status", importance);
        nm.createNotificationChannel(statChannel);
        importance = 4;
        NotificationChannel reqChannel = new NotificationChannel("openvpn_userreq", "VPN requests", importance);
        nm.createNotificationChannel(reqChannel);
    }

    @Override
    public void load() {
        // Use the OpenVPN 3 core.
        Preferences.getDefaultSharedPreferences(getContext()).edit().putBoolean("ovpn3", true).apply();
        // Create the VPN notification channels before any connect path runs.
        createNotificationChannels();
        // Bind the status service so state and byte-count callbacks arrive.
        Intent statusIntent = new Intent(getContext(), OpenVPNStatusService.class);
        // statusServiceConnection registers statusCallbacks once bound. If this binding is later
        // lost, startVpnProfile binds again.
        getContext().bindService(statusIntent, statusServiceConnection, Context.BIND_AUTO_CREATE);
        // Started at load, although connectInBackground resets it before it wraps a config.
        UdpObfuscator.start();
        TcpTlsProxy.warmDnsCache();

        // Assigned last, so the static helpers see this instance only after its bindings have been
        // requested.
        mainInstance = this;
    }

    /**
     * Returns the main instance if there is one; otherwise creates (once) a headless instance
     * bound to the application context. The creation runs on the main thread; a caller on another
     * thread waits for it up to four seconds and may get {@code null}.
     */
    public static OpenVpnPlugin getInstance(Context ctx) {
        // Fast path: an existing main instance is returned without touching the main thread.
        if (mainInstance != null) return mainInstance;
        final Context appCtx = ctx.getApplicationContext();
        final CountDownLatch latch = new CountDownLatch(1);
        final OpenVpnPlugin[] holder = new OpenVpnPlugin[1];
        Runnable r = () -> {
            // Always count down so the waiting caller cannot deadlock; holder[0] stays null on failure.
            try {
                OpenVpnPlugin headless = headlessInstance;
                // First headless creation: init() runs load(), which also makes the new instance
                // mainInstance, so holder receives it.
                if (headless == null) {
                    headless = new OpenVpnPlugin();
                    headless.init(appCtx);
                    headlessInstance = headless;
                } else if (mainInstance == null) {
                    mainInstance = headless;
                }
                holder[0] = mainInstance != null ? mainInstance : headless;
            } catch (Throwable t) {
                Log.w("OpenVpnPlugin", "headless attach failed", t);
            } finally {
                latch.countDown();
            }
        };
        // On the main thread the runnable runs inline. Posting it and then waiting on the latch
        // from that same thread would block for the full four seconds.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
            try {
                // The await result is ignored. After a timeout or interrupt, holder[0] may still
                // be null and is returned as is.
                latch.await(4, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {}
        }
        return holder[0];
    }

    /**
     * Static stop for callers without an instance reference. Its DOWN event is tagged with source
     * "notification", unlike the "callback" events from notifyDown.
     */
    public static void stopVpn(Context context) {
        OpenVpnPlugin main = mainInstance;
        // Returns early only when no connected main instance is known and the stored active type
        // is not OPENVPN. Example: after a process restart main is null, but a stored OPENVPN type
        // still lets the stop proceed through the one-shot bind.
        if (main == null || !main.connected) {
            if (!"OPENVPN".equals(ActiveVpnStore.getActiveType(context))) return;
        }
        UdpObfuscator.reset();
        TcpTlsProxy.stopActive();
        try {
            context.stopService(new Intent(context, VpnForegroundService.class));
        } catch (Throwable ignored) {
        }
        boolean stopped = false;
        if (main != null && main.internalService != null) {
            try {
                stopped = main.internalService.stopVPN(true);
            } catch (RemoteException ignored) {
            }
        }
        if (!stopped) {
            // A successful bind counts as stopped: the connection issues the stop itself.
            try {
                Intent binderI = new Intent(context, OpenVPNService.class);
                binderI.setAction(OpenVPNService.START_SERVICE);
                // Unlike the connection in disconnectVpn, this one only unbinds and does not call
                // stopService, and a true result from bindService skips the direct stop below.
                stopped = context.bindService(binderI, new ServiceConnection() {
                    @Override public void onServiceConnected(ComponentName name, IBinder service) {
                        try {
                            IOpenVPNServiceInternal svc = IOpenVPNServiceInternal.Stub.asInterface(service);
                            svc.stopVPN(true);
                        } catch (Exception ignored) {
                        } finally {
                            try { context.unbindService(this); } catch (Exception ignored) {}
                        }
                    }
                    @Override public void onServiceDisconnected(ComponentName name) {}
                }, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {}
        }
        // Reached only when neither the bound binder nor the one-shot bind took effect.
        if (!stopped) {
            try {
                context.stopService(new Intent(context, OpenVPNService.class));
            } catch (Exception ignored) {}
        }
        // Only the main instance's state is reset; a headless instance is covered only when it is
        // main.
        if (main != null) {
            try {
                context.unbindService(main.serviceConnection);
            } catch (IllegalArgumentException ignored) {}
            main.internalService = null;
            main.connected = false;
            main.rxBytes = 0; main.txBytes = 0;
            main.rxRate = 0.0; main.txRate = 0.0;
            main.lastByteCountTime = 0;
            try {
                // Every event sent through notifyListeners is also published on VpnEventBus, so
                // this reaches native listeners as well as the web layer.
                JSObject evt = new JSObject();
                evt.put("state", "DOWN");
                evt.put("source", "notification");
                main.notifyListeners("vpnStateChanged", evt);
            } catch (Exception ignored) {}
        }
        VpnWidgetProvider.refresh(context);
        requestTileUpdate(context);
    }

    @PluginMethod
    public void getStats(PluginCall call) {
        // Raw cumulative byte counts plus rates in KB/s, as computed in updateByteCount.
        JSObject ret = new JSObject();
        ret.put("rxBytes", rxBytes);
        ret.put("txBytes", txBytes);
        ret.put("rxRateKBs", rxRate);
        ret.put("txRateKBs", txRate);
        call.resolve(ret);
    }

    /** Snapshot of the byte counters and current rates. */
    public TrafficTotals getTrafficTotals() {
        // Each field is read separately, so a concurrent byte-count update can land between the
        // reads.
        return new TrafficTotals(rxBytes, txBytes, rxRate, txRate);
    }

    public boolean isStatusServiceBound() {
        // Non-null only after the status service has bound and callback registration succeeded.
        return serviceStatus != null;
    }

    /** Waits up to {@code timeoutMs} for the status service binding; returns whether it is bound. */
    public boolean awaitStatusService(long timeoutMs) {
        // Blocks the calling thread, polling every 40 ms. Service connection callbacks run on the
        // main thread, so a main-thread caller would only return after the timeout. Example: a
        // timeoutMs of 200 gives about five sleeps; an interrupt ends the wait early.
        long deadline = SystemClock.elapsedRealtime() + timeoutMs;
        while (serviceStatus == null && SystemClock.elapsedRealtime() < deadline) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                break;
            }
        }
        return serviceStatus != null;
    }

    public final ServiceConnection statusServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            serviceStatus = IServiceStatus.Stub.asInterface(service);
            try {
                // If registration fails, serviceStatus goes back to null, so isStatusServiceBound,
                // getStatus and startVpnProfile all treat the service as unbound.
                serviceStatus.registerStatusCallback(statusCallbacks);
            } catch (RemoteException e) {
                serviceStatus = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing it makes the next startVpnProfile bind the status service again.
            serviceStatus = null;
            // Status callbacks stop once the service process is gone; fail a waiting connect now.
            failPendingCallback("OpenVPN service process died (SERVICE_DIED)");
        }
    };

    @Override
    public void handleOnDestroy() {
        // Clear the singleton so getInstance() does not hand out a destroyed instance.
        if (mainInstance == this) mainInstance = null;
        try {
            // Either connection may not be bound at this point, so unbind failures are ignored and
            // destruction continues.
            getContext().unbindService(serviceConnection);
        } catch (Exception ignore) {
        }
        try {
            getContext().unbindService(statusServiceConnection);
        } catch (Exception ignore) {
        }
        super.handleOnDestroy();
    }

    @Override
    public void notifyListeners(String eventName, JSObject data) {
        // Capacitor listeners are notified first, then the same payload goes onto the in-process
        // bus.
        super.notifyListeners(eventName, data);
        // Mirror every event onto the in-process bus.
        VpnEventBus.publish(eventName, data);
    }

    @PluginMethod
    public void connect(PluginCall call) {
        // Refuse to connect from a tampered copy of the app.
        if (!IntegrityChecker.isEnvironmentClean(getContext())) {
            call.reject("This copy of the app has been modified");
            return;
        }
        // A missing config is rejected before any instance state changes.
        String config = call.getString("config");
        if (config == null) {
            call.reject("Missing config");
            return;
        }

        // Kept on the instance before the permission prompt; the direct path also passes the
        // values explicitly.
        this.config = config;
        // Every tunnel uses the same fixed profile name.
        this.profileName = "MeTrix";
        this.serverKey = call.getString("serverKey");

        try {
            // VpnService.prepare returns null when VPN permission is already granted and an Intent
            // for the consent screen otherwise.
            Intent prepareIntent = VpnService.prepare(getContext());
            if (prepareIntent != null) {
                // After the user answers, Capacitor resumes this call in the activity callback
                // named vpnPermissionResult.
                startActivityForResult(call, prepareIntent, "vpnPermissionResult");
            } else {
                // Permission is already held, so the connect starts at once.
                connectWithCall(call, config, profileName);
            }
        } catch (Exception e) {
            call.reject("Failed to start VPN permission flow: " + e.getMessage(), e);
            return;
        }
    }

    @ActivityCallback
    private void vpnPermissionResult(PluginCall call, ActivityResult result) {
        if (call == null) return;
        if (result.getResultCode() == Activity.RESULT_OK) {
            connectWithCall(call, call.getString("config"), "MeTrix");
        } else {
            call.reject("VPN permission was not granted");
        }
    }

    /**
     * Connects without a PluginCall. The config is first wrapped by the UDP obfuscator or, if it
     * does not apply, by the TCP/TLS proxy; when neither changes it the connection goes direct.
     */
    public void connectInBackground(String ovpnConfig, ConnectCallback callback) {
        // The elapsed time reported by TimedConnectCallback includes the time spent wrapping the
        // config.
        long startMs = SystemClock.elapsedRealtime();
        // Clears any wrapper left from an earlier attempt before a new one is chosen.
        UdpObfuscator.reset();
        TcpTlsProxy.stopActive();
        String transport;
        try {
            String wrapped = UdpObfuscator.wrapConfig(getContext(), ovpnConfig);
            if (wrapped != null && !wrapped.equals(ovpnConfig)) {
                transport = "udp-rotate+randport+junk";
                ovpnConfig = wrapped;
            } else {
                wrapped = TcpTlsProxy.wrapConfig(getContext(), ovpnConfig);
                if (wrapped != null && !wrapped.equals(ovpnConfig)) {
                    transport = "tcp-tls1.3";
                    ovpnConfig = wrapped;
                } else {
                    transport = "direct";
                }
            }
        } catch (Throwable t) {
            // ovpnConfig is reassigned only after a wrap has returned, so any throw leaves the
            // original text, which then connects directly with both wrappers reset.
            Log.w("OpenVpnPlugin", "proxy wrap failed, using direct: " + t);
            UdpObfuscator.reset();
            TcpTlsProxy.stopActive();
            transport = "direct";
        }
        // Captured as final so the anonymous callback can decide on cleanup after the attempt.
        final boolean proxied = !"direct".equals(transport);
        // Success passes straight through; failure first tears down the wrappers, but only when
        // one was applied.
        ConnectCallback proxyCleanup = new ConnectCallback() {
            @Override
            public void onConnected() {
                callback.onConnected();
            }

            @Override
            public void onFailed(String reason) {
                // A failed proxied attempt leaves no proxy running.
                if (proxied) {
                    UdpObfuscator.reset();
                    TcpTlsProxy.stopActive();
                }
                callback.onFailed(reason);
            }
        };
        // TimedConnectCallback is outermost: it logs the timing, then proxyCleanup runs, then the
        // caller's callback.
        connectWithTimeout(ovpnConfig, new TimedConnectCallback(proxyCleanup, startMs, transport), CONNECT_TIMEOUT_MS);
    }

    @PluginMethod
    public void disconnect(PluginCall call) {
        try {
            // Resolves DOWN as soon as the stop requests are issued, without waiting for the
            // service to confirm.
            disconnectVpn();
            JSObject ret = new JSObject();
            ret.put("state", "DOWN");
            call.resolve(ret);
        } catch (Exception e) {
            call.reject("Failed to disconnect: " + e.getMessage(), e);
        }
    }

    @PluginMethod
    public void getStatus(PluginCall call) {
        if (serviceStatus == null) {
            // Wait briefly for the status service bind by polling on the main handler.
            long deadline = System.currentTimeMillis() + 800;
            // A one-element array lets the lambda refer to itself, so pollStatus can post it
            // again.
            final Runnable[] pollRef = new Runnable[1];
            pollRef[0] = () -> pollStatus(deadline, call, pollRef);
            handler.post(pollRef[0]);
            return;
        }
        JSObject ret = new JSObject();
        // UP requires both the connected flag and a VPN network reported by VpnWidgetHelper.
        ret.put("state", connected && VpnWidgetHelper.isVpnNetworkUp(getContext()) ? "UP" : "DOWN");
        call.resolve(ret);
    }

    public final void pollStatus(long deadline, PluginCall call, Runnable[] pollRef) {
        // Reposts every 50 ms until the service binds or the 800 ms deadline passes, which is
        // about 16 retries. After the deadline it resolves anyway, reporting DOWN unless connected
        // is set.
        if (serviceStatus == null && System.currentTimeMillis() < deadline) {
            handler.postDelayed(pollRef[0], 50);
            return;
        }
        JSObject ret = new JSObject();
        ret.put("state", connected && VpnWidgetHelper.isVpnNetworkUp(getContext()) ? "UP" : "DOWN");
        call.resolve(ret);
    }

    @PluginMethod
    public void getDebugTrail(PluginCall call) {
        JSObject ret = new JSObject();
        ret.put("trail", buildTrailText());
        call.resolve(ret);
    }

    /**
     * Caps the trail at 45 entries and each entry at 150 characters.
     */
    private static final int DEBUG_TRAIL_MAX = 45;
    private static final int DEBUG_LINE_MAX = 150;
    public final ArrayDeque<String> trailLog = new ArrayDeque<>();
    public volatile long lastStateTime = 0;
    public volatile String lastState = null;

    /** Appends a timestamped, length-capped line to the in-memory debug trail. */
    public final void addDebugEntry(String line) {
        if (line == null) line = "";
        if (line.length() > DEBUG_LINE_MAX) line = line.substring(0, DEBUG_LINE_MAX);
        synchronized (trailLog) {
            // The prefix is elapsedRealtime modulo 100000, so it wraps every 100 seconds; example:
            // 1234567 ms gives "34567 ". The oldest entries are then dropped beyond the cap.
            trailLog.addLast(SystemClock.elapsedRealtime() % 100000 + " " + line);
            while (trailLog.size() > DEBUG_TRAIL_MAX) trailLog.removeFirst();
        }
    }

    /**
     * Joins the entries oldest first with " || ", leaving a trailing separator; an empty trail
     * gives an empty string.
     */
    public String buildTrailText() {
        StringBuilder sb = new StringBuilder();
        synchronized (trailLog) {
            for (String s : trailLog) sb.append(s).append(" || ");
        }
        return sb.toString();
    }

    /**
     * Runs on the main thread through handler and settles whichever pending request exists. It
     * does not stop the service.
     */
    public final void onConnectTimeout() {
        if (pendingCall != null) {
            PluginCall call = pendingCall;
            pendingCall = null;
            call.reject("Timed out waiting for the OpenVPN tunnel to come up");
        }
        if (pendingCallback != null) {
            ConnectCallback cb = pendingCallback;
            pendingCallback = null;
            cb.onFailed("Timed out waiting for the OpenVPN tunnel to come up");
        }
    }

    /**
     * Supplies the binder that disconnectVpn and stopVpn use to stop the tunnel; startVpnProfile
     * binds it after each launch.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            internalService = IOpenVPNServiceInternal.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            internalService = null;
            // The OpenVPN service process died; fail a waiting connect now.
            failPendingCallback("OpenVPN service process died (SERVICE_DIED)");
        }
    };

    public IServiceStatus serviceStatus;

    /**
     * Registered with the status service, which calls these methods through Binder. Work that must
     * run on the main thread, such as notifyDown, is posted to handler.
     */
    public final IStatusCallbacks.Stub statusCallbacks = new IStatusCallbacks.Stub() {
        @Override
        public void newLogItem(LogItem logItem) {
            try {
                // A log item that fails to render is dropped rather than breaking the callback
                // stream.
                String line = logItem.getString(getContext());
                addDebugEntry("L " + line);
            } catch (Throwable t) {
            }
        }

        @Override
        public void connectedVPN(String uuid) {
        }

        @Override
        public void updateByteCount(long in, long out) {
            // Example: a baseline of 10240 received bytes at 1000 ms, then 30720 at 3000 ms, gives
            // dt 2.0 and a received rate of 20480 / 1024 / 2 = 10 KB/s. Updates less than 0.2 s
            // apart store the counts but keep the rate and its timestamp.
            long now = System.currentTimeMillis();
            if (lastByteCountTime != 0) {
                double dt = (now - lastByteCountTime) / 1000.0;
                if (dt >= 0.2) {
                    // Byte deltas as KB/s; a shrinking counter is clamped to zero.
                    rxRate = Math.max(0.0, (in - rxBytes) / 1024.0 / dt);
                    txRate = Math.max(0.0, (out - txBytes) / 1024.0 / dt);
                    lastByteCountTime = now;
                }
            } else {
                lastByteCountTime = now;
            }
            rxBytes = in;
            txBytes = out;
        }

        @Override
        public void updateStateString(String state, String msg, int resId, ConnectionStatus level, Intent intent) {
            // lastState and lastStateTime keep the latest report whatever its level.
            lastStateTime = SystemClock.elapsedRealtime();
            lastState = state;
            addDebugEntry("S " + state + " [" + level + "] " + (msg == null ? "" : msg));

            // Any of these states proves this attempt started a tunnel, so a later
            // NOTCONNECTED counts as a real failure.
            if (level == ConnectionStatus.LEVEL_START
                || level == ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET
                || level == ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED
                || level == ConnectionStatus.LEVEL_CONNECTED) {
                tunnelStarted = true;
            }

            // wasConnected lets the code below tell the connected-to-down and down-to-connected
            // transitions apart from repeated reports.
            boolean wasConnected = connected;
            connected = level == ConnectionStatus.LEVEL_CONNECTED;
            // Fires only on a connected-to-down change; disconnects that cleared connected
            // beforehand never reach it.
            if (wasConnected && !connected) {
                // The tunnel just went down: notify listeners on the main thread and
                // refresh the widget and tile.
                handler.post(this::notifyDown);
                VpnWidgetProvider.refresh(getContext());
                requestTileUpdate(getContext());
            }
            // Rates drop to zero whenever the tunnel is not connected, while the byte totals are
            // kept.
            if (!connected) {
                rxRate = 0.0;
                txRate = 0.0;
            }
            if (connected) {
                // Only the first connected report updates the stores, widget and tile; repeated
                // LEVEL_CONNECTED reports skip this block.
                if (!wasConnected) {
                    // Record OpenVPN as the active tunnel and remember the connected server.
                    ActiveVpnStore.setActiveType(getContext(), "OPENVPN");
                    if (serverKey != null) {
                        SelectedServerStore.setSelected(getContext(), serverKey);
                    }
                    VpnWidgetProvider.refresh(getContext());
                    requestTileUpdate(getContext());
                }
                // Each pending request is cleared and its watchdog cancelled before it is
                // resolved, so a later callback or the timeout cannot settle it again.
                PluginCall call = pendingCall;
                if (call != null) {
                    pendingCall = null;
                    handler.removeCallbacks(timeoutRunnable);
                    JSObject ret = new JSObject();
                    ret.put("state", "CONNECTED");
                    call.resolve(ret);
                }
                ConnectCallback cb = pendingCallback;
                if (cb != null) {
                    pendingCallback = null;
                    handler.removeCallbacks(timeoutRunnable);
                    cb.onConnected();
                }
            } else if (level == ConnectionStatus.LEVEL_AUTH_FAILED) {
                // Authentication failure is terminal for the pending attempt.
                PluginCall call = pendingCall;
                // LEVEL_AUTH_FAILED has no grace window, unlike NOTCONNECTED: any pending request
                // is rejected at once.
                if (call != null) {
                    pendingCall = null;
                    handler.removeCallbacks(timeoutRunnable);
                    call.reject("OpenVPN connection failed: " + state);
                }
                ConnectCallback cb = pendingCallback;
                if (cb != null) {
                    pendingCallback = null;
                    handler.removeCallbacks(timeoutRunnable);
                    cb.onFailed("OpenVPN connection failed: " + state);
                }
            } else if (level == ConnectionStatus.LEVEL_NOTCONNECTED) {
                // Ignore a NOTCONNECTED that looks like the stale state sent right after binding:
                // no tunnel started yet and still inside the grace window after connect().
                boolean staleTimeout = !tunnelStarted
                    && (SystemClock.elapsedRealtime() - connectStartTime) < CONNECT_PROGRESS_TIMEOUT_MS;
                // Example: connectStartTime 10000 and no start-type level seen yet. A NOTCONNECTED
                // at 10800 is inside the 1500 ms window and ignored; one at 11600 rejects the
                // pending request. An ignored one leaves the watchdog armed.
                if (!staleTimeout) {
                    PluginCall call = pendingCall;
                    if (call != null) {
                        pendingCall = null;
                        handler.removeCallbacks(timeoutRunnable);
                        call.reject("OpenVPN connection failed: " + state);
                    }
                    ConnectCallback cb = pendingCallback;
                    if (cb != null) {
                        pendingCallback = null;
                        handler.removeCallbacks(timeoutRunnable);
                        cb.onFailed("OpenVPN connection failed: " + state);
                    }
                }
            }
        }

        /** Tells listeners the tunnel dropped, with the current debug trail attached. */
        public final void notifyDown() {
            try {
                JSObject ev = new JSObject();
                ev.put("state", "DOWN");
                ev.put("source", "callback");
                ev.put("trail", buildTrailText());
                notifyListeners("vpnStateChanged", ev);
            } catch (Exception ignored) {
            }
        }

    };

    /**
     * Either throws before launching, with the pending requests untouched, or supersedes them,
     * resets attempt state, launches the service and binds it.
     */
    public final void startVpnProfile(String ovpnConfig, String profileName) throws ConfigParser.ConfigParseError, IOException {
        boolean launchStarted = false;
        try {
            ConfigParser parser = new ConfigParser();
            parser.parseConfig(new StringReader(ovpnConfig));
            VpnProfile profile = parser.convertProfile();

            // These IllegalArgumentExceptions pass through the catch below and reach
            // connectWithCall or connectWithTimeout as the failure message.
            if (profile == null) {
                throw new IllegalArgumentException("Config could not be parsed into a valid profile");
            }
            if (profile.mConnections == null || profile.mConnections.length == 0) {
                throw new IllegalArgumentException("Config has no server/remote entries");
            }

            // The profile's display name comes from the server stores and is independent of the
            // profileName argument, which goes only to VPNLaunchHelper.
            profile.mName = getConnectedTitle(getContext());

            // Per-app filter: only applied when enabled and it resolves to at least one app.
            try {
                if (VpnAppFilter.isEnabled(getContext())) {
                    boolean allowList = VpnAppFilter.isAllowList(getContext());
                    List<String> keys = allowList ? VpnAppFilter.resolveAllowed(getContext(),
                            VpnAppFilter.getSavedSelection(getContext())) : VpnAppFilter.resolveNotAllowed(getContext(),
                            VpnAppFilter.getSavedSelection(getContext()));
                    // An empty resolution leaves the profile's app list as parsed from the config.
                    if (!keys.isEmpty()) {
                        profile.mAllowedAppsVpn.clear();
                        profile.mAllowedAppsVpn.addAll(keys);
                        // Allow-list: listed apps use the VPN; otherwise listed apps bypass it.
                        profile.mAllowedAppsVpnAreDisallowed = !allowList;
                    }
                }
            } catch (Exception ignored) {
                // Filter problems must never fail a connect.
            }

            // The profile is registered with ProfileManager before the service is started below.
            ProfileManager.setTemporaryProfile(getContext(), profile);

            // Superseding happens before the new attempt's state is reset, so the old requests
            // never see this attempt's callbacks.
            if (pendingCall != null) {
                PluginCall call = pendingCall;
                pendingCall = null;
                handler.removeCallbacks(timeoutRunnable);
                call.reject("Superseded by a new connect() call");
            }
            if (pendingCallback != null) {
                ConnectCallback cb = pendingCallback;
                pendingCallback = null;
                handler.removeCallbacks(timeoutRunnable);
                cb.onFailed("Superseded by a new connect() call");
            }

            // Reset before launch so the first state reports are judged against this attempt's
            // start time and grace window.
            connected = false;
            connectStartTime = SystemClock.elapsedRealtime();
            tunnelStarted = false;

            // Binding again here gives this attempt's state reports a way to arrive if the
            // load-time binding was lost.
            if (serviceStatus == null) {
                // Rebind the status service if the earlier binding was lost.
                try {
                    Intent statusIntent = new Intent(getContext(), OpenVPNStatusService.class);
                    getContext().bindService(statusIntent, statusServiceConnection, Context.BIND_AUTO_CREATE);
                } catch (Throwable ignored) {}
            }

            // Set just before launch, so a throw from startOpenVpn or from bindService triggers
            // the stopService cleanup, while parse or validation errors do not.
            launchStarted = true;
            VPNLaunchHelper.startOpenVpn(profile, getContext(), profileName);

            Intent intent = new Intent(getContext(), OpenVPNService.class);
            intent.setAction(OpenVPNService.START_SERVICE);
            // Bound after the launch, so a later stop can use the binder instead of the one-shot
            // bind.
            getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            // If the launch itself failed, stop whatever part of the service already started.
            if (launchStarted) {
                try {
                    getContext().stopService(new Intent(getContext(), OpenVPNService.class));
                } catch (Exception stopErr) {
                    Log.w("OpenVpnPlugin", "Cleanup stopService failed: " + stopErr.getMessage());
                }
            }
            // Rethrown so the caller rejects its call or fails its callback with the message.
            throw e;
        }
    }

    public final void connectWithCall(PluginCall call, String ovpnConfig, String profileName) {
        try {
            startVpnProfile(ovpnConfig, profileName);
            pendingCall = call;
            // Keep-alive lets Capacitor resolve this call later from the state callback or the
            // watchdog rather than at return.
            call.setKeepAlive(true);
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, CONNECT_TIMEOUT_MS);
        } catch (Exception e) {
            call.reject("Failed to connect: " + e.getMessage(), e);
        }
    }

    public final void connectWithTimeout(String ovpnConfig, ConnectCallback callback, long timeoutMs) {
        try {
            // Uses a fixed profile name, the same one connect() stores on the instance.
            startVpnProfile(ovpnConfig, "MeTrix");
            pendingCallback = callback;
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, timeoutMs);
        } catch (Exception e) {
            callback.onFailed("Failed to connect: " + e.getMessage());
        }
    }

    /**
     * Shared by abortConnect and both service-death handlers. Only pendingCallback is failed; a
     * pending PluginCall waits for the watchdog.
     */
    public final void failPendingCallback(String reason) {
        if (pendingCallback != null) {
            ConnectCallback cb = pendingCallback;
            pendingCallback = null;
            handler.removeCallbacks(timeoutRunnable);
            cb.onFailed(reason);
        }
    }

    /** Profile title: the connected server's name when known, else the app name. */
    public static String getConnectedTitle(Context context) {
        if (context != null) {
            // Prefer the connected server key, then the selected one.
            String key = ConnectedServerStore.getConnectedServerKey(context);
            // The connected server key takes precedence; the selected key is only a fallback.
            if (key == null) key = SelectedServerStore.getSelected(context);
            if (key != null) {
                for (ServerInfo loc : ServerCatalog.listVisible()) {
                    // Example: a key matching a visible location whose displayName is "Paris"
                    // gives "Paris — Connected". A key with no visible match falls through to the
                    // fixed title.
                    if (loc.key.equals(key)) return loc.displayName + " \u2014 Connected";
                }
            }
        }
        return "Astrix VPN \u2014 Connected";
    }

    public void onTunnelUp() {
        // Drops pendingCallback without calling it and cancels the watchdog; pendingCall is left
        // as it is.
        connected = true;
        pendingCallback = null;
        handler.removeCallbacks(timeoutRunnable);
    }

    /** Asks the quick-settings tile to refresh its state. */
    public static void requestTileUpdate(Context context) {
        if (context == null) return;
        try {
            // Asks the system to start listening on the tile so it refreshes its state. A null
            // context returns early and failures are ignored.
            TileService.requestListeningState(
                context.getApplicationContext(),
                new ComponentName(context.getApplicationContext(),
                    VpnQuickSettingsTileService.class));
        } catch (Exception ignored) {
        }
    }

    /** Logs to logcat and to the app log under the TIME tag. */
    public static void logTimed(String line) {
        // Any failure of the app logger is ignored, so the logcat line is always written.
        Log.i("OpenVpnPlugin", line);
        try {
            Logger.INSTANCE.log("TIME", line);
        } catch (Throwable ignored) {
        }
    }

    /** True when the main instance exists and is not the headless one. */
    public static boolean hasSeparateMainInstance() {
        // A headless instance created first becomes mainInstance itself through load(), so this is
        // false until a separately loaded instance takes over mainInstance.
        OpenVpnPlugin m = mainInstance;
        return m != null && m != headlessInstance;
    }
}
