/*
 * The account API calls made outside ApiClient, as blocking statics: the base URL and auth headers
 * that ApiClient uses too, the signed-in account's id and device secret (from AccountStore),
 * devices, problem reports, usage, the push token, and the per-server VPN credentials (WireGuard
 * peer and its release, OpenVPN profile, Xray config, IKEv2 login). Call them off the main thread.
 *
 * The base URL is the string resource api_base_url; the system property elbefen.api.base, when
 * set, wins over it (runs and tests point it at a local server). Every exception thrown here is
 * unchecked: a refused VPN credential call throws ProRequiredException (402),
 * AccountBannedException (banned flag) or DeviceAuthStaleException (401), any other failure an
 * IllegalStateException or UncheckedIOException.
 */
package com.elbefen.app;

import android.content.Context;
import android.util.Log;

import app.R;
import app.glass.AccountStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class AccountApi {
    private static final String TAG = "AccountApi";
    private static final int TIMEOUT_MS = 15000;
    private static volatile Context appContext;

    /** The endpoint of the last WireGuard peer, as "port:host" (VpnConnectionManager reads the port). */
    public static volatile String lastEndpoint;
    /** The server IP of the last WireGuard peer. */
    public static volatile String lastIp;

    private AccountApi() {}

    public static final class Device {
        public final String deviceId;

        Device(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    public static final class WireGuardPeer {
        public final String address;
        public final String serverDns;
        public final String serverPublicKey;
        public final String endpoint;
        public final JSONObject obfuscationParams;

        WireGuardPeer(JSONObject j) {
            address = j.optString("address");
            serverDns = j.optString("serverDns");
            serverPublicKey = j.optString("serverPublicKey");
            endpoint = j.optString("endpoint");
            obfuscationParams = j.optJSONObject("obfuscationParams");
        }
    }

    public static final class Ikev2Credentials {
        public final String host;
        public final String server;
        public final String username;
        public final String password;
        public final String caCert;

        Ikev2Credentials(JSONObject j) {
            host = j.optString("host");
            server = j.optString("server", host);
            username = j.optString("username");
            password = j.optString("password");
            caCert = j.optString("caCert");
        }
    }

    public static final class ProRequiredException extends RuntimeException {
        public ProRequiredException() {
            super("PRO_REQUIRED");
        }
    }

    public static final class AccountBannedException extends RuntimeException {
        public final String banReason;

        public AccountBannedException(String banReason) {
            super("ACCOUNT_BANNED");
            this.banReason = banReason;
        }
    }

    public static final class DeviceAuthStaleException extends RuntimeException {
        public DeviceAuthStaleException() {
            super("DEVICE_AUTH_STALE");
        }
    }

    public static void init(Context context) {
        if (appContext == null) appContext = context.getApplicationContext();
    }

    /** Nothing is queued between calls in this client, so there is nothing to sync yet. */
    public static void startApiSync() {
    }

    public static String getBaseUrl() {
        String override = System.getProperty("elbefen.api.base");
        if (override != null && !override.isEmpty()) return override;
        // Before init, the context AccountStore.init kept at app start serves as well.
        Context ctx = appContext != null ? appContext : AccountStore.appCtx;
        if (ctx == null) throw new IllegalStateException("AccountApi.init was not called");
        return ctx.getString(R.string.api_base_url);
    }

    public static String baseUrl() {
        return getBaseUrl();
    }

    /** Adds the stored device secret when the connection does not carry one yet. */
    public static void applyAuthHeaders(HttpURLConnection conn) {
        String secret = AccountStore.INSTANCE.getDeviceSecret();
        if (conn.getRequestProperty("X-Device-Secret") == null && secret != null && !secret.isEmpty()) {
            conn.setRequestProperty("X-Device-Secret", secret);
        }
    }

    /** The signed-in account's id, or null when nobody is signed in. */
    public static String getAccountId(Context context) {
        init(context);
        AccountStore.INSTANCE.init(context);
        String uid = AccountStore.INSTANCE.getUid();
        return uid == null || uid.isEmpty() ? null : uid;
    }

    public static String getDeviceSecret(Context context) {
        AccountStore.INSTANCE.init(context);
        return AccountStore.INSTANCE.getDeviceSecret();
    }

    // ---- account ------------------------------------------------------------------------------

    public static List<Device> listDevices(String uid) {
        JSONObject j = ok(call("GET", "/account/" + enc(uid) + "/devices", null, null));
        JSONArray arr = j.optJSONArray("devices");
        List<Device> out = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject d = arr.optJSONObject(i);
            if (d != null) out.add(new Device(d.optString("deviceId")));
        }
        return out;
    }

    public static boolean removeDevice(String uid, String deviceId) {
        return call("DELETE", "/account/" + enc(uid) + "/devices/" + enc(deviceId), null, null).isSuccess();
    }

    public static void registerDevice(String uid, String deviceId, String model, String key, String protocol,
                                      boolean isLogin) {
        JSONObject body = new JSONObject();
        try {
            body.put("deviceId", deviceId).put("model", model).put("key", key == null ? "" : key)
                    .put("protocol", protocol).put("isLogin", isLogin);
        } catch (Exception ignored) {}
        ok(call("POST", "/account/" + enc(uid) + "/devices", body, null));
    }

    public static void sendReport(String uid, String message, String context) {
        JSONObject body = new JSONObject();
        try {
            body.put("message", message).put("context", context);
        } catch (Exception ignored) {}
        ok(call("POST", "/account/" + enc(uid) + "/report", body, null));
    }

    /** Adds [mb] to the account's server-side usage; throws on failure so the caller keeps it. */
    public static void reportUsage(Context context, double mb) {
        String uid = getAccountId(context);
        if (uid == null) return;
        JSONObject body = new JSONObject();
        try {
            body.put("mb", mb);
        } catch (Exception ignored) {}
        ok(call("POST", "/account/" + enc(uid) + "/usage", body, null));
    }

    /** Sends the push token for the signed-in account; failures are only logged. */
    public static void registerFcmToken(Context context, String token) {
        try {
            String uid = getAccountId(context);
            if (uid == null) return;
            ok(call("POST", "/account/" + enc(uid) + "/fcm-token", new JSONObject().put("token", token), null));
        } catch (Exception e) {
            Log.w(TAG, "FCM token upload failed", e);
        }
    }

    // ---- VPN credentials ----------------------------------------------------------------------

    public static WireGuardPeer registerWireGuardPeer(String uid, String serverId, String publicKey, String secret) {
        JSONObject body = new JSONObject();
        try {
            body.put("serverId", serverId).put("publicKey", publicKey);
        } catch (Exception ignored) {}
        WireGuardPeer peer = new WireGuardPeer(vpn(call("POST", "/account/" + enc(uid) + "/wireguard/peer", body, secret)));
        int colon = peer.endpoint.lastIndexOf(':');
        if (colon > 0) {
            lastIp = peer.endpoint.substring(0, colon);
            lastEndpoint = peer.endpoint.substring(colon + 1) + ":" + lastIp;
        }
        return peer;
    }

    /** Releases a peer; false when the server refuses or cannot be reached. */
    public static boolean releasePeer(String uid, String serverId, String publicKey) {
        JSONObject body = new JSONObject();
        try {
            body.put("serverId", serverId).put("publicKey", publicKey);
        } catch (Exception ignored) {}
        try {
            return call("POST", "/account/" + enc(uid) + "/wireguard/peer/release", body, null).isSuccess();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The OpenVPN profile text, or null when the server sends none. */
    public static String connectOvpn(String uid, String serverId, String transport, String secret) {
        JSONObject body = new JSONObject();
        try {
            body.put("serverId", serverId).put("transport", transport);
        } catch (Exception ignored) {}
        String config = vpn(call("POST", "/account/" + enc(uid) + "/openvpn", body, secret)).optString("config");
        return config.isEmpty() ? null : config;
    }

    /** The Xray config for MIMIC or SECLINK, or null when the server sends none. */
    public static JSONObject connectXray(String uid, String secret, String serverId, String protocol) {
        JSONObject body = new JSONObject();
        try {
            body.put("serverId", serverId).put("protocol", protocol);
        } catch (Exception ignored) {}
        return vpn(call("POST", "/account/" + enc(uid) + "/xray", body, secret)).optJSONObject("config");
    }

    public static Ikev2Credentials connectIkev2(String uid, String secret, String serverId) {
        JSONObject body = new JSONObject();
        try {
            body.put("serverId", serverId);
        } catch (Exception ignored) {}
        return new Ikev2Credentials(vpn(call("POST", "/account/" + enc(uid) + "/ikev2", body, secret)));
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    private static final class Reply {
        final int code;
        final JSONObject json;

        Reply(int code, JSONObject json) {
            this.code = code;
            this.json = json;
        }

        boolean isSuccess() {
            return code >= 200 && code <= 299;
        }
    }

    /** A 2xx body, else IllegalStateException with the server's error text. */
    private static JSONObject ok(Reply r) {
        if (!r.isSuccess()) throw new IllegalStateException("HTTP " + r.code + ": " + r.json.optString("error"));
        return r.json;
    }

    /** Like ok, with the refusals of the VPN credential calls mapped to their exceptions. */
    private static JSONObject vpn(Reply r) {
        if (r.json.optBoolean("banned", false)) throw new AccountBannedException(r.json.optString("banReason"));
        if (r.code == 402) throw new ProRequiredException();
        if (r.code == 401) throw new DeviceAuthStaleException();
        return ok(r);
    }

    /** One request; [secret] null means the stored device secret. Network errors throw. */
    private static Reply call(String method, String path, JSONObject body, String secret) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestProperty("X-App-Version", "6.7.0");
            conn.setRequestProperty("X-App-Version-Code", "961");
            if (secret != null && !secret.isEmpty()) conn.setRequestProperty("X-Device-Secret", secret);
            applyAuthHeaders(conn);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 200 && code <= 299 ? conn.getInputStream() : conn.getErrorStream();
            String text = "";
            if (in != null) {
                try (InputStream s = in) {
                    text = new String(s.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            JSONObject json;
            try {
                json = new JSONObject(text);
            } catch (Exception e) {
                json = new JSONObject();
            }
            return new Reply(code, json);
        } catch (IOException e) {
            throw new UncheckedIOException(method + " " + path, e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
