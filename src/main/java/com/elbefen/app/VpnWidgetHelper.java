/*
 * Connects and disconnects the app's VPN without its main screen, for the home-screen widget and
 * the Quick Settings tile, across OpenVPN, MIMIC/SECLINK (Xray), IKEv2 and WireGuard. connectVpn
 * runs the build and quota checks and picks the protocol from the pending choice or the stored
 * one. It then hands off to one protocol path, and each path records its outcome in the shared
 * static fields failReason, retryable, hasError and errorMessage, which callers read after a false
 * return. A successful path stores the server and protocol so later status checks use them.
 * disconnect stops every tunnel, releases the registered WireGuard peer in the background and
 * polls until the OS no longer reports this app's VPN network, tearing down again or ending the
 * process if the tunnel lingers.
 */
package com.elbefen.app;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.VpnManager;
import android.net.VpnService;
import android.os.Build;
import android.os.SystemClock;
import android.service.quicksettings.TileService;
import android.text.TextUtils;
import android.util.Log;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.glass.AccountStore;
import common.BuildVerifier;
import common.ConfigVault;
import common.DnsSettings;
import common.Ikev2ProfileFactory;
import common.Ikev2Support;
import common.LanSettings;
import app.glass.Logger;
import common.NetworkUtils;
import common.PendingProtocol;
import common.ProtocolStore;
import app.glass.ServerCatalog;
import app.glass.ServerInfo;
import common.ServerOverride;
import common.ServerStore;
import common.SplitTunnelSettings;
import common.WireGuardConfigBuilder;

import org.amnezia.awg.backend.GoBackend;
import org.amnezia.awg.backend.Tunnel;
import org.amnezia.awg.config.Config;
import org.amnezia.awg.crypto.Key;
import org.amnezia.awg.crypto.KeyPair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared VPN connect/disconnect logic used by both VpnWidgetProvider (home screen)
 * and VpnQuickSettingsTileService (Quick Settings tile).
 */
public abstract class VpnWidgetHelper {
    /**
     * One worker thread; work submitted to it runs one task at a time, in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Ban reason from the last AccountBannedException caught in any connect path. hasError is set
     * true alongside it, and a ban leaves failReason unset.
     */
    public static volatile String errorMessage = null;
    public static volatile boolean hasError = false;
    public static volatile boolean autoReconnect = false;
    public static volatile boolean stopRequested = false;

    /**
     * Whether the most recent {@link #connectVpn} failure looks worth retrying.
     */
    public static volatile boolean retryable = false;

    /**
     * Why the most recent {@link #connectVpn} returned false, as a stable token
     * ("VPN_PERMISSION", "NO_SERVER", "OV_FAILED", "WG_ERROR", "ALREADY_CONNECTING", "DATA_LIMIT", ...).
     */
    public static volatile String failReason = null;

    /**
     * Wall-clock milliseconds of the latest disconnect call; stays 0 until the first one.
     */
    public static volatile long lastToggleTime = 0L;

    public static String buildWireGuardConfig(Context context, ServerInfo server) throws Exception {
        String accountId = AccountApi.getAccountId(context);
        if (accountId == null) {
            return null;
        }
        SharedPreferences keys = context.getSharedPreferences("MetrixWireGuardKeys", 0);
        String privateKey = keys.getString("client_private_key", null);
        // First run only: a fresh key pair is generated and only its private half is saved. The
        // public half is derived again below from the saved key.
        if (privateKey == null) {
            privateKey = new KeyPair().getPrivateKey().toBase64();
            keys.edit().putString("client_private_key", privateKey).apply();
        }
        String publicKey = new KeyPair(Key.fromBase64(privateKey)).getPublicKey().toBase64();
        String deviceToken = AccountApi.getDeviceSecret(context);
        // Registration runs on every build, even when the key already existed.
        AccountApi.WireGuardPeer peer = AccountApi.registerWireGuardPeer(accountId, server.id, publicKey, deviceToken);
        try {
            // Records server, public key and account so releasePeerIfIdle can later release
            // exactly this peer. A failed save is swallowed and only costs that release.
            context.getSharedPreferences("MetrixPeer", 0).edit().putString("server", server.id)
                    .putString("pub", publicKey).putString("uid", accountId).apply();
        } catch (Throwable ignored) {}
        String address = peer.address;
        // DNS comes from the user setting, resolved against the peer address and the
        // server-provided DNS. AllowedIPs follow the LAN setting.
        String config = WireGuardConfigBuilder.build(privateKey, address,
                DnsSettings.resolveWireGuardDns(context, server, address, peer.serverDns),
                peer.serverPublicKey, peer.endpoint, LanSettings.allowedIps(context), peer.obfuscationParams);
        // Split tunnelling adds one IncludedApplications or ExcludedApplications line. An empty
        // resolved list adds nothing.
        if (SplitTunnelSettings.isEnabled(context)) {
            boolean includeMode = SplitTunnelSettings.isIncludeMode(context);
            List<?> apps;
            if (includeMode) {
                apps = SplitTunnelSettings.resolveIncluded(context, SplitTunnelSettings.getApps(context));
            } else {
                apps = SplitTunnelSettings.resolveExcluded(context, SplitTunnelSettings.getApps(context));
            }
            if (!apps.isEmpty()) {
                // The list is used as a regex replacement, so backslashes and dollars are escaped
                String appList = TextUtils.join(",", apps).replace("\\", "\\\\").replace("$", "\\$");
                // replaceFirst treats the pattern as a regex, hence the escaped brackets, and only
                // the first header is touched. Example: in exclude mode, list "a,b" turns
                // "[Interface]\nPrivateKey = ..." into "[Interface]\nExcludedApplications =
                // a,b\nPrivateKey = ...".
                config = config.replaceFirst("\\[Interface\\]",
                        "[Interface]\n" + (includeMode ? "IncludedApplications = " : "ExcludedApplications = ")
                                + appList);
            }
        }
        return config;
    }

    /**
     * Fetches an OpenVPN profile text from the server for the chosen transport and appends the
     * user's DNS and LAN routing directives. Returns null with no stored account, or when the
     * server call gives no profile.
     */
    public static String buildOpenVpnConfig(Context context, ServerInfo server) throws Exception {
        String accountId = AccountApi.getAccountId(context);
        if (accountId == null) {
            return null;
        }
        String deviceToken = AccountApi.getDeviceSecret(context);
        SharedPreferences prefs = context.getSharedPreferences("MetrixSelectedProtocol", 0);
        String accountKey = "transport_" + accountId;
        // The per-account key transport_<accountId> wins when present; otherwise the global
        // transport key is read, with udp as the default when neither exists. Example: account 42
        // with transport_42=tcp connects over tcp whatever the global value.
        String transport = prefs.getString(!prefs.contains(accountKey) ? "transport" : accountKey, "udp");
        String config = AccountApi.connectOvpn(accountId, server.id, transport, deviceToken);
        if (config != null) {
            String customDns = DnsSettings.getCustomDns(context);
            if (customDns != null) {
                // Unless server DNS is kept, a pull-filter line makes the client ignore DNS pushed
                // by the server, so only the custom resolver appended next applies.
                if (!DnsSettings.keepsServerDns(context)) {
                    config = config + "\npull-filter ignore \"dhcp-option DNS\"";
                }
                config = config + "\ndhcp-option DNS " + customDns + "\n";
            }
        }
        // Allowing LAN access: route the private ranges outside the tunnel
        if (config != null && LanSettings.isLanAllowed(context) && !config.contains("net_gateway")) {
            // Sends the three private IPv4 ranges and the link-local range through the local
            // gateway instead of the tunnel. This is skipped when the profile text already
            // mentions net_gateway, so the routes are never added twice.
            return config
                    + "\nroute 10.0.0.0 255.0.0.0 net_gateway\nroute 172.16.0.0 255.240.0.0 net_gateway\nroute 192.168.0.0 255.255.0.0 net_gateway\nroute 169.254.0.0 255.255.0.0 net_gateway\n";
        }
        return config;
    }

    public static boolean connect(Context context) {
        return connectVpn(context, false);
    }

    /**
     * Runs one connect attempt and returns whether it succeeded. headless marks callers with no
     * UI; most failure paths then leave retryable false. On false, failReason holds a token for
     * most failures, while a banned account sets hasError and errorMessage instead.
     */
    public static boolean connectVpn(Context context, boolean headless) {
        retryable = false;
        // A connect attempt retires whatever the previous attempt said - see failReason.
        failReason = null;
        AccountApi.init(context);
        // The build check refuses outright. The integrity check is given up to 6000 ms. The data
        // quota is only refreshed and enforced when the network is not unrestricted.
        if (!BuildVerifier.isGenuine(context)) {
            Log.w("VpnWidgetHelper", "Refusing to connect: modified build or hooking framework detected");
            return false;
        }
        AccountApi.startApiSync();
        IntegrityChecker.checkWithTimeout(context, 6000L);
        AccountStore store = AccountStore.INSTANCE;
        store.init(context);
        if (!NetworkUtils.isUnrestricted(context)) {
            store.refreshPlan(context);
            if (store.isQuotaExhausted()) {
                failReason = "DATA_LIMIT";
                return false;
            }
        }
        // Cleared only after the early refusals, so a build or quota refusal leaves the previous
        // ban message in place.
        hasError = false;
        errorMessage = null;
        // Refuses while an OpenVPN connect is still running, so two attempts never drive that
        // plugin at once. The check comes before the protocol choice, so it blocks every protocol.
        if (OpenVpnPlugin.hasPendingCalls()) {
            Log.w("VpnWidgetHelper", "OpenVPN connect already in progress -- refusing to race it");
            failReason = "ALREADY_CONNECTING";
            return false;
        }

        // A pending protocol choice takes precedence over the stored protocol. With neither, every
        // named branch is skipped and the WireGuard path runs.
        String storedProtocol = PendingProtocol.get(context);
        if (storedProtocol == null) storedProtocol = ProtocolStore.getProtocol(context);
        if ("OPENVPN".equals(storedProtocol)) {
            // Captured before the waits below; together with isServiceBound it decides whether to
            // wait up to 3 s for the OpenVPN service.
            boolean mainProcess = OpenVpnPlugin.hasSeparateMainInstance();
            // VpnService.prepare returns a consent intent when VPN permission has not been
            // granted, and that intent cannot be shown from here. retryable is set only for
            // non-headless callers.
            if (VpnService.prepare(context) != null) {
                Log.w("VpnWidgetHelper", "OpenVPN connect needs VPN permission");
                failReason = "VPN_PERMISSION";
                retryable = !headless;
                return false;
            }
            if (AccountApi.getAccountId(context) == null) {
                failReason = "NO_ACCOUNT";
                return false;
            }
            OpenVpnPlugin ov = OpenVpnPlugin.getInstance(context);
            if (ov == null) {
                failReason = "OV_ATTACH";
                retryable = !headless;
                return false;
            }
            ServerInfo picked;
            long profileStart;
            String profile;
            // Server lookup and profile fetch share one try, so a ban and any other exception are
            // reported the same way as in the later stages.
            try {
                String selected = getSelectedServer(context);
                if (selected == null) {
                    failReason = "NO_SERVER";
                    return false;
                }
                picked = findServerById(selected);
                if (picked == null) {
                    failReason = "NO_SERVER";
                    return false;
                }
                // Timing starts just before the profile fetch and is logged after it. A logging
                // failure is swallowed and cannot affect the connect.
                profileStart = SystemClock.elapsedRealtime();
                profile = buildOpenVpnConfig(context, picked);
            } catch (AccountApi.AccountBannedException e) {
                hasError = true;
                errorMessage = e.banReason;
                return false;
            } catch (Exception e) {
                Log.w("VpnWidgetHelper", "OpenVPN connect failed", e);
                failReason = "OV_ERROR";
                retryable = !headless;
                return false;
            }
            try {
                Logger.INSTANCE.log("TIME", "OpenVPN: profile from the server in "
                        + (SystemClock.elapsedRealtime() - profileStart) + " ms");
            } catch (Throwable ignored) {}

            String failureText;
            try {
                if (profile == null) {
                    failReason = "NO_CONFIG";
                    retryable = !headless;
                    return false;
                }
                // Waits for the service binding unless a separate main instance exists and is
                // already bound.
                if (!mainProcess || !ov.isStatusServiceBound()) ov.awaitStatusService(3000L);
                // The callback may run on another thread, so the outcome comes back through
                // one-element arrays and the latch, and the loop below reads them after each
                // await.
                CountDownLatch latch = new CountDownLatch(1);
                boolean[] succeeded = new boolean[] { false };
                String[] failure = new String[] { null };
                long waitStart = SystemClock.elapsedRealtime();
                ov.connectInBackground(profile, new OpenVpnPlugin.ConnectCallback() {
                    @Override public void onConnected() {
                        succeeded[0] = true;
                        latch.countDown();
                    }
                    @Override public void onFailed(String error) {
                        Log.w("VpnWidgetHelper", "OpenVPN connect failed: " + error);
                        failure[0] = error;
                        latch.countDown();
                    }
                });
                // After 9500 ms with no state update since waitStart and no VPN network, the
                // connect counts as stalled, but only for non-headless callers. Headless callers
                // keep waiting up to the 40 s limit.
                final long PLATEAU_MS = 9500;
                boolean stalled = false;
                // Waits up to 40s for the outcome; an OS-level VPN network counts as connected,
                // and a connect with neither state traffic nor tunnel past the plateau is stalled.
                while (true) {
                    try {
                        // Polls in 100 ms slices, so the OS network checks below run about ten
                        // times a second. An interrupt ends the wait without success, which maps
                        // to timeout unless onFailed already gave a reason.
                        if (latch.await(100L, TimeUnit.MILLISECONDS)) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        break;
                    }
                    long waited = SystemClock.elapsedRealtime() - waitStart;
                    if (waited > 40000L) break;
                    // The tunnel can succeed without the callback: after 250 ms if the service
                    // reported a state since waitStart and the VPN network is up, or after 1200 ms
                    // on the VPN network alone. Example: a network up at 800 ms with no state
                    // update succeeds at the first check past 1200 ms.
                    if ((waited >= 250L && ov.lastStateTime >= waitStart && isVpnNetworkUp(context))
                            || (waited >= 1200L && isVpnNetworkUp(context))) {
                        ov.onTunnelUp();
                        succeeded[0] = true;
                        break;
                    }
                    if (!headless && waited > PLATEAU_MS && ov.lastStateTime < waitStart
                            && !isVpnNetworkUp(context)) {
                        stalled = true;
                        break;
                    }
                }
                // On success the server and protocol are stored, widgets are redrawn and the tile
                // is asked to refresh. A failed tile request is ignored because the tunnel is
                // already up.
                if (succeeded[0]) {
                    ServerStore.saveServer(context, picked.id);
                    ProtocolStore.setProtocol(context, "OPENVPN");
                    VpnWidgetProvider.updateAllWidgets(context);
                    try {
                        TileService.requestListeningState(context.getApplicationContext(),
                                new ComponentName(context.getApplicationContext(), VpnQuickSettingsTileService.class));
                    } catch (Exception ignored) {}
                    return true;
                }
                if (stalled) {
                    // A stalled attempt is aborted and always marked retryable. It can only happen
                    // when headless is false.
                    ov.abortConnect("no state from the OpenVPN service (STALLED)");
                    failReason = "OV_STALLED";
                    retryable = true;
                    return false;
                }
                // Reaching here means neither success nor stall. The text is the callback's error,
                // or timeout after 40 s or an interrupt.
                failureText = failure[0] != null ? failure[0] : "timeout";
            } catch (AccountApi.AccountBannedException e) {
                hasError = true;
                errorMessage = e.banReason;
                return false;
            } catch (Exception e) {
                Log.w("VpnWidgetHelper", "OpenVPN connect failed", e);
                failReason = "OV_ERROR";
                retryable = !headless;
                return false;
            }
            try {
                // The failed connect is aborted before it is classified. Errors from the abort are
                // ignored so the classification still runs.
                ov.abortConnect("connect failed: " + failureText);
            } catch (Throwable ignored) {}
            try {
                // Clears ConfigVault after the failure, as the headless WireGuard path also does
                // when its start fails.
                ConfigVault.clear();
                boolean serviceLost = failureText.contains("SERVICE_DIED") || failureText.contains("NOPROCESS")
                        || failureText.startsWith("Failed to connect");
                // The first matching test wins, so text containing both SERVICE_DIED and AUTH maps
                // to OV_SERVICE_DIED. Examples: "Failed to connect ..." gives OV_START, "Timed
                // out" or the plain "timeout" gives OV_TIMEOUT, and text with none of the markers
                // gives OV_FAILED.
                failReason = failureText.contains("SERVICE_DIED") ? "OV_SERVICE_DIED"
                           : failureText.contains("NOPROCESS") ? "OV_NOPROCESS"
                           : failureText.contains("AUTH") ? "OV_AUTH"
                           : failureText.startsWith("Failed to connect") ? "OV_START"
                           : (failureText.contains("Timed out") || "timeout".equals(failureText)) ? "OV_TIMEOUT"
                           : "OV_FAILED";
                // Only a lost service process or a timeout is retryable, and only for non-headless
                // callers. OV_AUTH and OV_FAILED never are.
                retryable = !headless && (serviceLost || "OV_TIMEOUT".equals(failReason));
                return false;
            } catch (AccountApi.AccountBannedException e) {
                hasError = true;
                errorMessage = e.banReason;
                return false;
            } catch (Exception e) {
                Log.w("VpnWidgetHelper", "OpenVPN connect failed", e);
                failReason = "OV_ERROR";
                retryable = !headless;
                return false;
            }
        }

        // MIMIC/SECLINK: connect headless here; a negative result falls through to the other paths.
        if ("MIMIC".equals(storedProtocol) || "SECLINK".equals(storedProtocol)) {
            String sel = getSelectedServer(context);
            if (sel != null) {
                // A result of -1 (no config from the server) lets the method continue to the
                // WireGuard path, because the protocol is not IKEV2. A missing selected server
                // takes the same fall-through, and there the WireGuard path fails with NO_SERVER.
                int result = connectHeadlessXray(context, storedProtocol, sel, headless);
                if (result >= 0) return result == 1;
            }
        }

        // The headless result is returned directly. That method sets no failReason, so after a
        // failure here failReason stays null and retryable false.
        if ("IKEV2".equals(storedProtocol)) {
            return connectHeadlessIkeV2(context);
        }

        // WireGuard: reuse the UI plugin's start path when it exists, else connect headless.
        WireGuardVpnPlugin instance = WireGuardVpnPlugin.activeInstance;
        // With the UI plugin alive, its startWireGuard takes the config, and success is reported
        // as soon as that call returns. Widgets are not redrawn on this path.
        if (instance != null) {
            if (VpnService.prepare(context) != null) {
                failReason = "VPN_PERMISSION";
                retryable = !headless;
                return false;
            }
            try {
                if (AccountApi.getAccountId(context) == null) {
                    failReason = "NO_ACCOUNT";
                    return false;
                }
                String selected = getSelectedServer(context);
                if (selected == null) {
                    failReason = "NO_SERVER";
                    return false;
                }
                ServerInfo server = findServerById(selected);
                if (server == null) {
                    failReason = "NO_SERVER";
                    return false;
                }
                String config = buildWireGuardConfig(context, server);
                if (config == null) {
                    failReason = "NO_CONFIG";
                    retryable = !headless;
                    return false;
                }
                instance.startWireGuard(config);
                ServerStore.saveServer(context, server.id);
                ProtocolStore.setProtocol(context, "WIREGUARD");
                return true;
            } catch (AccountApi.AccountBannedException e) {
                hasError = true;
                errorMessage = e.banReason;
                return false;
            } catch (Exception e) {
                // Any non-ban exception falls through to the headless path, which repeats the
                // permission, account and server checks and builds a fresh config.
                Log.w("VpnWidgetHelper", "Connect via activeInstance failed, falling back to headless", e);
            }
        }
        return connectHeadlessWireGuard(context, headless);
    }

    /**
     * Headless WireGuard connect: drives the native backend directly.
     */
    public static boolean connectHeadlessWireGuard(Context context, boolean headless) {
        // Brings WireGuard up through the native backend without the UI plugin. Permission,
        // account and server checks mirror connectVpn and set the same failReason tokens, but a
        // null config is not marked retryable here.
        try {
            if (VpnService.prepare(context) != null) {
                Log.w("VpnWidgetHelper", "Headless connect needs VPN permission");
                failReason = "VPN_PERMISSION";
                retryable = !headless;
                return false;
            }
            if (AccountApi.getAccountId(context) == null) {
                failReason = "NO_ACCOUNT";
                return false;
            }
            String selected = getSelectedServer(context);
            if (selected == null) {
                failReason = "NO_SERVER";
                return false;
            }
            ServerInfo server = findServerById(selected);
            if (server == null) {
                failReason = "NO_SERVER";
                return false;
            }
            String rawConfig = buildWireGuardConfig(context, server);
            if (rawConfig == null) {
                failReason = "NO_CONFIG";
                return false;
            }
            // The text handed to the parser comes from ConfigVault.reveal, not the raw build
            // output. The vault is cleared if parsing or the UP state change fails, and the
            // exception is rethrown to the WG_ERROR handler.
            String config = ConfigVault.reveal(context, rawConfig);

            GoBackend backend = new GoBackend(context);
            // The tunnel object only supplies the interface name; state changes reported by the
            // backend are ignored.
            Tunnel tunnel = new Tunnel() {
                @Override public String getName() { return "metrix0"; }
                @Override public void onStateChange(Tunnel.State newState) { }
            };
            try {
                Config parsed = Config.parse(new BufferedReader(new StringReader(config)));
                backend.setState(tunnel, Tunnel.State.UP, parsed);
            } catch (Exception e) {
                ConfigVault.clear();
                throw e;
            }

            // Stored in static fields so a later headless Xray connect can take this tunnel down.
            // They are set only after the backend accepted the UP state.
            WireGuardVpnPlugin.sharedBackend = backend;
            WireGuardVpnPlugin.sharedTunnel = tunnel;
            ProtocolStore.setProtocol(context, "WIREGUARD");
            ServerStore.saveServer(context, server.id);

            // Keep the service so the VPN survives the app being swiped away.
            try {
                context.startForegroundService(new Intent(context, VpnForegroundService.class));
            } catch (Exception e) {
                Log.w("VpnWidgetHelper", "Foreground service start failed (tunnel still up): " + e.getMessage());
            }
            return true;
        } catch (AccountApi.AccountBannedException e) {
            hasError = true;
            errorMessage = e.banReason;
            return false;
        } catch (Exception e) {
            Log.w("VpnWidgetHelper", "Headless connect failed", e);
            failReason = "WG_ERROR";
            retryable = !headless;
            return false;
        }
    }

    /**
     * Headless IKEv2 connect through a provisioned platform VPN profile.
     */
    public static boolean connectHeadlessIkeV2(Context context) {
        // VpnManager.provisionVpnProfile is API 30+.
        if (Build.VERSION.SDK_INT < 30) return false;
        // Fetches IKEv2 credentials for the selected server, provisions them as the platform VPN
        // profile, starts it and waits for the connection. Without VpnManager or a stored account
        // it returns false at once.
        try {
            VpnManager vpnManager = context.getSystemService(VpnManager.class);
            if (vpnManager == null) return false;
            String accountId = AccountApi.getAccountId(context);
            if (accountId == null) return false;
            String deviceToken = AccountApi.getDeviceSecret(context);
            String serverId = getSelectedServer(context);
            if (serverId == null) {
                // With no selected server, a fixed server id is used: the same one
                // getSelectedServer returns on restricted networks.
                serverId = "Germany \u2014 Frankfurt";
            }

            AccountApi.Ikev2Credentials creds = AccountApi.connectIkev2(accountId, deviceToken, serverId);
            // The CA certificate parsed from the server's credentials goes into the profile
            // together with the username and password. The server string is passed twice to the
            // profile builder, and Ikev2Support.init runs before the profile is built.
            X509Certificate caCert = IkeV2Plugin.parseCertificate(creds.caCert);
            Ikev2Support.init();
            String server = creds.server;
            // A non-null consent intent means the platform VPN consent is missing, which a
            // headless (widget/tile) tap cannot grant.
            if (vpnManager.provisionVpnProfile(Ikev2ProfileFactory.newBuilder(server, server)
                    .setAuthUsernamePassword(creds.username, creds.password, caCert)
                    .setBypassable(false).setMaxMtu(1400).build()) != null) {
                Log.w("VpnWidgetHelper", "Headless IKEv2 connect needs VPN permission (not grantable without an Activity)");
                return false;
            }
            vpnManager.startProvisionedVpnProfile();

            // The profile starts asynchronously: poll up to 10s for the real outcome.
            long waited = 0L;
            // Checks every 250 ms, at most 40 times. Only a connected profile stores the server
            // and protocol, and an interrupt gives up at once.
            while (waited < 10000L) {
                if (IkeV2Plugin.isProfileConnected(context)) {
                    ServerStore.saveServer(context, serverId);
                    ProtocolStore.setProtocol(context, "IKEV2");
                    return true;
                }
                try {
                    Thread.sleep(250L);
                    waited += 250L;
                } catch (InterruptedException ie) {
                    return false;
                }
            }
            Log.w("VpnWidgetHelper", "Headless IKEv2 connect did not settle within 10000ms");
            return false;
        } catch (AccountApi.AccountBannedException e) {
            hasError = true;
            errorMessage = e.banReason;
            return false;
        } catch (Exception e) {
            Log.w("VpnWidgetHelper", "Headless IKEv2 connect failed", e);
            return false;
        }
    }

    /**
     * MIMIC/SECLINK connect. Returns 1 on success, 0 on failure and -1 when the server gave no
     * config.
     */
    public static int connectHeadlessXray(Context context, String protocol, String serverId, boolean headless) {
        // Fetches an Xray JSON config for MIMIC or SECLINK and starts it through the UI plugin
        // when present, or else through XrayVpnService directly. Permission, account and start
        // failures return 0 with a failReason; a ban returns 0 with hasError set.
        try {
            if (VpnService.prepare(context) != null) {
                Log.w("VpnWidgetHelper", "Xray connect needs VPN permission");
                failReason = "VPN_PERMISSION";
                retryable = !headless;
                return 0;
            }
            String accountId = AccountApi.getAccountId(context);
            if (accountId == null) {
                failReason = "NO_ACCOUNT";
                return 0;
            }
            JSONObject config = AccountApi.connectXray(accountId, AccountApi.getDeviceSecret(context), serverId, protocol);
            if (config == null) {
                // No config from the server is the only -1, which tells connectVpn to try the next
                // path instead of failing.
                return -1;
            }
            String customDns = DnsSettings.getCustomDns(context);
            if (customDns != null) {
                // A custom DNS replaces the config's dns entry with a one-element array.
                config.put("dns", new JSONArray().put(customDns));
            }
            // Split tunnelling fills at most one set: included apps in include mode, excluded apps
            // otherwise. With split tunnelling off, both stay empty.
            boolean includeMode = SplitTunnelSettings.isEnabled(context) && SplitTunnelSettings.isIncludeMode(context);
            Set<String> excludedApps;
            if (SplitTunnelSettings.isEnabled(context) && !includeMode) {
                excludedApps = SplitTunnelSettings.getApps(context);
            } else {
                excludedApps = Collections.emptySet();
            }
            Set<String> includedApps;
            if (includeMode) {
                includedApps = SplitTunnelSettings.getApps(context);
            } else {
                includedApps = Collections.emptySet();
            }

            WireGuardVpnPlugin instance = WireGuardVpnPlugin.activeInstance;
            if (instance != null) {
                JSArray excluded = new JSArray();
                for (String app : excludedApps) {
                    excluded.put(app);
                }
                JSArray included = new JSArray();
                for (String app : includedApps) {
                    included.put(app);
                }
                // The UI plugin receives the raw package sets, while the headless branch below
                // resolves included apps itself.
                instance.startXray(new JSObject(config.toString()), protocol, excluded, included);
            } else {
                // Take down a headless WireGuard tunnel before Xray starts.
                GoBackend backend = WireGuardVpnPlugin.sharedBackend;
                Tunnel tunnel = WireGuardVpnPlugin.sharedTunnel;
                if (backend != null && tunnel != null) {
                    try {
                        backend.setState(tunnel, Tunnel.State.DOWN, null);
                    } catch (Exception ignored) {}
                    // The shared fields are cleared even when the DOWN call throws, so no later
                    // headless connect tries to stop the old tunnel again.
                    WireGuardVpnPlugin.sharedBackend = null;
                    WireGuardVpnPlugin.sharedTunnel = null;
                }

                // A copy of the config gains the split-tunnel and LAN keys. excludedApps is always
                // present; includedApps is added only when non-empty, after resolveIncluded.
                JSONObject finalConfig = new JSONObject(config.toString());
                finalConfig.put("excludedApps", new JSONArray(excludedApps));
                if (!includedApps.isEmpty()) {
                    finalConfig.put("includedApps", new JSONArray(SplitTunnelSettings.resolveIncluded(context, includedApps)));
                }
                finalConfig.put("allowLan", LanSettings.isLanAllowed(context));

                // Blocks up to 30 s. A non-null return is a warning text, meaning the start
                // failed.
                String startWarning = XrayVpnService.startAndAwait(context, finalConfig, 30000L);
                if (startWarning != null) {
                    Log.w("VpnWidgetHelper", "Headless Xray connect failed: " + startWarning);
                    failReason = "XRAY_ERROR";
                    retryable = !headless;
                    return 0;
                }
                try {
                    context.startForegroundService(new Intent(context, VpnForegroundService.class));
                } catch (Exception e) {
                    Log.w("VpnWidgetHelper", "Foreground service start failed (tunnel still up): " + e.getMessage());
                }
                // Any protocol other than SECLINK is stored as MIMIC. The UI branch stores no
                // protocol here.
                ProtocolStore.setProtocol(context, "SECLINK".equals(protocol) ? "SECLINK" : "MIMIC");
            }
            // Both branches store the server and redraw widgets before reporting success.
            ServerStore.saveServer(context, serverId);
            VpnWidgetProvider.updateAllWidgets(context);
            return 1;
        } catch (AccountApi.AccountBannedException e) {
            hasError = true;
            errorMessage = e.banReason;
            return 0;
        } catch (Exception e) {
            Log.w("VpnWidgetHelper", "Xray connect from widget/tile failed", e);
            failReason = "XRAY_ERROR";
            retryable = !headless;
            return 0;
        }
    }

    /**
     * Disconnects every tunnel, releases the server peer and makes sure the tunnel is really gone.
     */
    public static boolean disconnectVpn(Context context) {
        // Stamps the toggle time before the teardown. The peer release runs on its own delayed
        // thread. waitForTunnelDown blocks this caller for about 1.2 s plus any repeated
        // teardowns, and it ends the process if the tunnel survives on API 29 and above.
        lastToggleTime = System.currentTimeMillis();
        boolean result = stopAllTunnels(context);
        releasePeerIfIdle(context);
        waitForTunnelDown(context, true);
        return result;
    }

    public static boolean stopAllTunnels(Context context) {
        // Each protocol is stopped in its own try, so a failure in one never skips the others, and
        // the foreground service is stopped last. The result turns false only when the OpenVPN
        // stop throws after the WireGuard stop also threw; a successful IKEv2 headless disconnect
        // sets it back to true.
        boolean ok = true;
        boolean wgStopped;
        try {
            WireGuardVpnPlugin.stopAllTunnels(context);
            wgStopped = true;
        } catch (Exception e) {
            Log.w("VpnWidgetHelper", "WireGuard disconnect failed", e);
            wgStopped = false;
        }
        try {
            OpenVpnPlugin.stopVpn(context);
        } catch (Exception e) {
            Log.w("VpnWidgetHelper", "OpenVPN disconnect failed", e);
            ok = wgStopped;
        }
        try {
            // IKEv2 is only disconnected when its profile reports connected.
            if (IkeV2Plugin.isProfileConnected(context)) {
                ok |= IkeV2Plugin.disconnectHeadless(context);
            }
        } catch (Exception e) {
            Log.w("VpnWidgetHelper", "IKEv2 disconnect failed", e);
        }
        try {
            context.stopService(new Intent(context, VpnForegroundService.class));
        } catch (Exception ignored) {
        }
        return ok;
    }

    public static String failureMessage() {
        // Reads failReason once, so the check and the text use the same value. Example: OV_TIMEOUT
        // yields the generic text ending in " (OV_TIMEOUT)", and a null reason adds no
        // parentheses.
        String reason = failReason;
        if ("DATA_LIMIT".equals(reason)) {
            return "Free data limit reached \u2014 open Lumen Shield to watch an ad or upgrade";
        }
        return "Couldn't connect from widget \u2014 open Lumen Shield once to set this up"
                + (reason != null ? " (" + reason + ")" : "");
    }

    public static ServerInfo findServerById(String id) {
        // Linear scan of the catalog. Returns the first server whose id equals the argument, or
        // null when none does.
        for (ServerInfo server : (List<ServerInfo>) ServerCatalog.buildLocations()) {
            if (server.id.equals(id)) {
                return server;
            }
        }
        return null;
    }

    /**
     * Kills a leftover ":openvpn" process and any process running the Xray core (libxray.so),
     * found by scanning /proc/<pid>/cmdline.
     */
    public static void killLeftoverProcesses(Context context) {
        // Makes two independent passes. The first kills this app's processes whose name ends in
        // :openvpn, skipping the current process. The second reads each numeric /proc entry's
        // cmdline and kills any process whose arguments contain libxray.so.
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
                if (procs != null) {
                    for (ActivityManager.RunningAppProcessInfo p : procs) {
                        String pname = p.processName;
                        if (pname != null && pname.endsWith(":openvpn")
                                && p.pid != android.os.Process.myPid()) {
                            Log.w("VpnWidgetHelper", "Killing leftover process " + p.processName + " (" + p.pid + ")");
                            // Process.killProcess only takes effect on processes this app is
                            // allowed to kill.
                            android.os.Process.killProcess(p.pid);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w("VpnWidgetHelper", "hardKill (openvpn) failed", e);
        }
        try {
            File[] procDirs = new File("/proc").listFiles();
            if (procDirs != null) {
                for (File d : procDirs) {
                    String name = d.getName();
                    // Only numeric names are process ids; other /proc entries are skipped.
                    if (name.matches("\\d+")) {
                        try {
                            // An entry that vanishes or cannot be read throws, and that entry
                            // alone is skipped, so the scan continues.
                            byte[] cmdline = Files.readAllBytes(new File(d, "cmdline").toPath());
                            String cmd = new String(cmdline, "UTF-8");
                            if (cmd.contains("libxray.so")) {
                                Log.w("VpnWidgetHelper", "Killing leftover Xray process " + name);
                                android.os.Process.killProcess(Integer.parseInt(name));
                            }
                        } catch (Exception ignored) { }
                    }
                }
            }
        } catch (Exception e) {
            Log.w("VpnWidgetHelper", "hardKill (xray) failed", e);
        }
    }

    public static boolean isVpnRunning(Context context) {
        // A running Xray service counts as up straight away. Then the stored protocol picks the
        // check: profile state for IKEv2, the OS VPN network for OpenVPN. For other protocols, an
        // active OpenVPN tunnel with a VPN network counts, then the UI plugin's quick check, and
        // last whether the foreground service is active.
        if (XrayVpnService.isRunning()) return true;
        String protocol = ProtocolStore.getProtocol(context);
        if ("IKEV2".equals(protocol)) {
            return IkeV2Plugin.isProfileConnected(context);
        }
        if ("OPENVPN".equals(protocol)) {
            return isVpnNetworkUp(context);
        }
        if (OpenVpnPlugin.isTunnelActive() && isVpnNetworkUp(context)) return true;
        WireGuardVpnPlugin instance = WireGuardVpnPlugin.activeInstance;
        if (instance != null) {
            return instance.isVpnUpQuick();
        }
        return VpnForegroundService.isServiceActive();
    }

    public static boolean isLightTheme(Context context) {
        // Only the exact stored value light counts; a missing value defaults to dark.
        return "light".equals(context.getSharedPreferences("MetrixTheme", 0).getString("mx_theme", "dark"));
    }

    /**
     * Whether a VPN transport owned by this app is up at OS level.
     */
    public static boolean isVpnNetworkUp(Context context) {
        return checkVpnNetwork(context);
    }

    /**
     * Scans every network for a VPN transport. From API 29, only a VPN owned by this app's uid
     * counts; on older releases any VPN does. A null context, a missing ConnectivityManager or any
     * exception gives false.
     */
    public static boolean checkVpnNetwork(Context context) {
        if (context == null) return false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            // From API 29 the owner uid is known, so only this app's own tunnel counts.
            boolean requireMine = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
            Network[] networks = cm.getAllNetworks();
            if (networks != null) {
                for (Network net : networks) {
                    NetworkCapabilities caps = cm.getNetworkCapabilities(net);
                    if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                            && (!requireMine || caps.getOwnerUid() == android.os.Process.myUid())) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            Log.w("VpnWidgetHelper", "OS-level VPN check failed", e);
            return false;
        }
    }

    /**
     * Releases the WireGuard peer registered at the server, once no tunnel is running any more.
     */
    public static void releasePeerIfIdle(Context context) {
        // All three values saved by buildWireGuardConfig are needed; with any missing, nothing is
        // released. The daemon thread waits 500 ms and skips the release while a VPN still runs.
        // It clears the saved values only when releasePeer returns true, so a failed release is
        // tried again on the next call.
        try {
            SharedPreferences peer = context.getApplicationContext().getSharedPreferences("MetrixPeer", 0);
            String serverId = peer.getString("server", null);
            String publicKey = peer.getString("pub", null);
            String accountId = peer.getString("uid", null);
            if (serverId != null && publicKey != null && accountId != null) {
                Thread thread = new Thread(() -> {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        return;
                    }
                    try {
                        if (isVpnRunning(context)) {
                            return;
                        }
                    } catch (Throwable ignored) {}
                    if (AccountApi.releasePeer(accountId, serverId, publicKey)) {
                        peer.edit().clear().apply();
                    }
                }, "release-peer");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (Throwable ignored) {}
    }

    /**
     * On a network that is not unrestricted, a fixed server id is always used. Otherwise an
     * override wins over the stored server.
     */
    public static String getSelectedServer(Context context) {
        if (!NetworkUtils.isUnrestricted(context)) {
            return "Germany \u2014 Frankfurt";
        }
        String override = ServerOverride.get(context);
        if (override != null) {
            return override;
        }
        return ServerStore.getServer(context);
    }

    public static void waitForTunnelDown(Context context, boolean killIfStuck) {
        // Same wait, without scheduling a relaunch.
        waitForTunnelDown(context, killIfStuck, false);
    }

    /**
     * Polls for the tunnel to go down after a disconnect, tearing down again while it survives.
     * A tunnel that outlives every teardown ends the app process; with {@code relaunch} the app is
     * scheduled to start again shortly after.
     */
    public static void waitForTunnelDown(Context context, boolean killIfStuck, boolean relaunch) {
        // Nothing to wait for when the foreground service is inactive and this app has no VPN
        // network.
        if (!VpnForegroundService.isServiceActive() && !checkVpnNetwork(context)) {
            return;
        }
        int round = 0;
        while (true) {
            try {
                // Rounds 0 to 19 sleep 50 ms each, about 1 s in total. Round 20 sleeps 1500 ms
                // with relaunch or 200 ms without, then makes the final decision.
                Thread.sleep(round < 20 ? 50L : (relaunch ? 1500L : 200L));
            } catch (InterruptedException e) {
                return;
            }
            if (round >= 20) {
                // The process is ended only when the foreground service is inactive, the VPN
                // network is still up, killIfStuck or relaunch is set, and the API level is at
                // least 29, where checkVpnNetwork counts only this app's own tunnel.
                if (!VpnForegroundService.isServiceActive() && checkVpnNetwork(context)
                        && (killIfStuck || relaunch) && Build.VERSION.SDK_INT >= 29) {
                    Log.w("VpnWidgetHelper", "Tunnel survived every teardown -- ending the app process to remove it");
                    if (relaunch) {
                        try {
                            Intent launchIntent = context.getPackageManager()
                                    .getLaunchIntentForPackage(context.getPackageName());
                            if (launchIntent != null) {
                                // With relaunch, the launch intent is wrapped in a PendingIntent
                                // and set as an alarm 700 ms ahead, so the app starts again after
                                // the process below has been killed.
                                launchIntent.addFlags(268468224);
                                PendingIntent activity = PendingIntent.getActivity(context, 4711,
                                        launchIntent, 201326592);
                                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                                if (alarmManager != null) {
                                    alarmManager.set(1, System.currentTimeMillis() + 700L, activity);
                                }
                            }
                        } catch (Exception e) {
                            Log.w("VpnWidgetHelper", "relaunch scheduling failed", e);
                        }
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                return;
            }
            // Stops waiting once the foreground service is active again or the VPN network is
            // gone.
            if (VpnForegroundService.isServiceActive() || !checkVpnNetwork(context)) {
                return;
            }
            // Repeats the teardown at rounds 6 and 12; the log text computes (round + 1) × 50,
            // giving 350 ms and 650 ms. The second repeat also kills leftover OpenVPN and Xray
            // processes.
            if (round == 6 || round == 12) {
                Log.w("VpnWidgetHelper", "Tunnel still up " + (round + 1) * 50 + "ms after Disconnect -- tearing down again");
                stopAllTunnels(context);
                if (round >= 12) {
                    killLeftoverProcesses(context);
                }
            }
            round++;
        }
    }

    public static void checkTunnelDownAsync(Context context) {
        // Runs the check with relaunch set on a daemon thread, so the caller does not block. The
        // application context is captured so the thread holds no shorter-lived context.
        Context appContext = context.getApplicationContext();
        Thread thread = new Thread(() -> waitForTunnelDown(appContext, false, true), "tunnel-down-check");
        thread.setDaemon(true);
        thread.start();
    }
}
