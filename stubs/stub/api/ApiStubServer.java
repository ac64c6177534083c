/*
 * Local stand-in for the app's account, payment and support-chat API server, plus the outside
 * addresses the app probes (trace text, generate_204, IP lookup, relay list, speed test). A JDK
 * com.sun.net.httpserver server bound to 127.0.0.1 only, with all state in memory.
 *
 * Rules it keeps, as the callers expect them:
 * - Sign-in by email one-time code. Codes are random and go to this process's stdout as a "mail"
 *   line, never into an HTTP reply. Accounts carry a device secret that the client sends back as
 *   X-Device-Secret (or "Authorization: Bearer <secret>"); a wrong or missing secret is 401.
 * - Rate limits answer 429 where the client handles it (code requests, verify attempts, redeem,
 *   invoice creation, ad rewards, reports, Telegram hand-off).
 * - Google and Telegram identities cannot be verified on this machine: register refuses (403) and
 *   a Telegram hand-off stays pending until it expires.
 * - Payments: invoices point at a page on this server that takes no payment, so orders and card
 *   invoices stay pending (or "submitted" after a receipt) for ever. The stand-in issues no redeem code, so
 *   redeeming answers "not valid". Only test code turns an account Pro, in two ways, both in
 *   src/test/java/stub/api/TestPayments: markPaid pays an order, and the other test call there issues a redeem code.
 *   The integrity attestation endpoint never approves a device.
 * - VPN configs are issued per account and server: free accounts get only the free server,
 *   banned accounts get 403. Chat messages and uploads are stored per session. The speed test
 *   streams and swallows real bytes.
 * - The DNS test's resolver: UDP on the same port number as the HTTP server answers each A query
 *   with this machine's address (127.0.0.1), other query types with no answer.
 *
 * Start: java -cp target/classes stub.api.ApiStubServer [port]   (default 8787)
 */
package stub.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiStubServer {

    /** The one server location open to free accounts (the catalog's only non-premium entry). */
    static final String FREE_SERVER = "Germany \u2014 Frankfurt";
    static final int MIN_VERSION_CODE = 900;
    static final double FREE_LIMIT_MB = 10240;
    static final double AD_REWARD_MB = 500;
    static final int AD_REWARDS_PER_DAY = 5;
    static final long OTP_TTL_MS = 10 * 60_000L;
    static final long CARD_INVOICE_TTL_MS = 30 * 60_000L;
    static final long TELEGRAM_TTL_MS = 5 * 60_000L;
    static final int MAX_RECEIPT_CHARS = 1_180_000 + 64;
    static final long MAX_UPLOAD_BYTES = 20L << 20;
    static final long MAX_SPEED_BYTES = 200L << 20;

    static final List<String> GATEWAYS = List.of("plisio", "nowpayments", "cryptomus", "tetra", "tetra_card");
    static final Map<String, Double> FEES = Map.of("plisio", 0.5, "nowpayments", 0.5, "cryptomus", 2.0);
    static final Map<String, Double> USD = Map.of("monthly", 1.99, "quarterly", 5.97, "yearly", 23.88);
    static final Map<String, Double> TOMAN = Map.of("monthly", 249_000.0, "quarterly", 699_000.0, "yearly", 2_490_000.0);
    static final Map<String, Double> RUB = Map.of("monthly", 199.0, "quarterly", 549.0, "yearly", 1990.0);
    static final Map<String, Integer> DAYS = Map.of("monthly", 31, "quarterly", 93, "yearly", 366);
    static final List<String> PLAN_ORDER = List.of("monthly", "quarterly", "yearly");
    static final Set<String> DISPOSABLE = Set.of("mailinator.com", "tempmail.com", "10minutemail.com",
            "guerrillamail.com", "yopmail.com", "trashmail.com", "example.com", "test.com");

    static final List<ApiStubServer> RUNNING = new CopyOnWriteArrayList<>();

    final SecureRandom rnd = new SecureRandom();
    final HttpServer http;
    final ExecutorService pool;
    DatagramSocket dns;
    final Map<String, Account> accounts = new ConcurrentHashMap<>();
    final Map<String, String> uidByEmail = new ConcurrentHashMap<>();
    final Map<String, Otp> otps = new ConcurrentHashMap<>();
    final Map<String, Long> loginCodes = new ConcurrentHashMap<>();
    final Map<String, Order> orders = new ConcurrentHashMap<>();
    final Map<String, Long> telegram = new ConcurrentHashMap<>();
    final Map<String, Integer> popularity = new ConcurrentHashMap<>();
    final Map<String, Integer> redeemCodes = new ConcurrentHashMap<>();
    final Map<String, ArrayDeque<Long>> hits = new HashMap<>();
    final Map<String, Object> notice = new LinkedHashMap<>();
    final Map<String, Object> offer = new LinkedHashMap<>();
    final List<Map<String, Object>> reports = new CopyOnWriteArrayList<>();
    final Set<String> downGateways = ConcurrentHashMap.newKeySet();
    final KeyPair wgServerKey;
    final KeyPair caKey;
    final String caPem;
    volatile int minVersionCode = MIN_VERSION_CODE;
    volatile boolean attestationRequired;
    int nextPeer = 2;
    int nextSession = 1;
    long nextMessage = 1;

    static final class Account {
        String uid, secret, email = "", name = "", provider = "email", banReason = "";
        boolean banned;
        long createdAt, lastLoginAt;
        Long planExpiresAt;
        int planDurationDays;
        Integer avatarPair, avatarColor;
        double usageMb, freeUsageMb, dailyUsageMb, adBonusMb;
        String dailyUsageDate = "", fcmToken;
        final List<String> tags = new ArrayList<>();
        final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
        final Map<String, String> peers = new HashMap<>();
        final List<Long> adClaims = new ArrayList<>();
        final List<Session> chats = new ArrayList<>();
        final Map<Long, byte[]> files = new HashMap<>();

        boolean isPro() { return planExpiresAt != null && planExpiresAt * 1000 > System.currentTimeMillis(); }
    }

    record Otp(String code, long expires, String extra, int[] tries) {}

    static final class Order {
        String id, uid, plan, gateway, status = "pending";
        int days;
        double usd, toman;
        long created, expiresAt;
        boolean card;
    }

    static final class Session {
        int id;
        String title, status = "open";
        long created;
        final List<Map<String, Object>> messages = new ArrayList<>();
    }

    /** Carries an HTTP status and a JSON body out of a handler. */
    static final class Fail extends RuntimeException {
        final int status;
        final Map<String, Object> body;
        Fail(int status, Map<String, Object> body) { super(null, null, false, false); this.status = status; this.body = body; }
    }

    record Reply(int status, byte[] body, String type) {}

    final class Req {
        final HttpExchange ex;
        final String method, path;
        final String[] seg;
        final Map<String, String> query = new HashMap<>();
        Map<String, Object> body;

        Req(HttpExchange ex) {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            path = ex.getRequestURI().getRawPath();
            String[] raw = path.replaceAll("^/+|/+$", "").split("/");
            seg = new String[raw.length];
            for (int k = 0; k < raw.length; k++) seg[k] = URLDecoder.decode(raw[k], StandardCharsets.UTF_8);
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String p : q.split("&")) {
                int eq = p.indexOf('=');
                if (eq > 0) query.put(URLDecoder.decode(p.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }

        String ip() { return ex.getRemoteAddress().getAddress().getHostAddress(); }

        boolean is(String m, String pattern) {
            if (!method.equals(m)) return false;
            String[] p = pattern.replaceAll("^/+", "").split("/");
            if (p.length != seg.length) return false;
            for (int k = 0; k < p.length; k++) if (!p[k].equals("*") && !p[k].equals(seg[k])) return false;
            return true;
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> json() {
            if (body != null) return body;
            try {
                String text = new String(readAll(ex.getRequestBody(), 4L << 20), StandardCharsets.UTF_8).trim();
                Object v = text.isEmpty() ? new LinkedHashMap<>() : Json.parse(text);
                if (!(v instanceof Map)) throw fail(400, "Expected a JSON object");
                return body = (Map<String, Object>) v;
            } catch (IllegalArgumentException | IOException e) {
                throw fail(400, "Malformed JSON body");
            }
        }

        String str(String key) {
            Object v = json().get(key);
            return v == null ? "" : String.valueOf(v).trim();
        }

        double num(String key) {
            Object v = json().get(key);
            if (v instanceof Number n) return n.doubleValue();
            try { return Double.parseDouble(String.valueOf(v)); } catch (Exception e) { return Double.NaN; }
        }
    }

    private ApiStubServer(int port) throws Exception {
        KeyPairGenerator x = KeyPairGenerator.getInstance("X25519");
        wgServerKey = x.generateKeyPair();
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
        ec.initialize(new ECGenParameterSpec("secp256r1"));
        caKey = ec.generateKeyPair();
        caPem = selfSignedCaPem(caKey, "Local API stand-in CA");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "api-stub"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Answers DNS queries on UDP at the HTTP port number until the socket closes. */
    private void serveDns() {
        byte[] buf = new byte[512];
        while (!dns.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                dns.receive(p);
                // The question ends after its name's labels and the 4 bytes of type and class.
                int end = 12;
                while (end < p.getLength() && buf[end] != 0) end += (buf[end] & 0xff) + 1;
                end += 5;
                if (p.getLength() < 12 || end > p.getLength()) continue;
                boolean a = buf[end - 4] == 0 && buf[end - 3] == 1;
                byte[] reply = java.util.Arrays.copyOf(buf, end + (a ? 16 : 0));
                reply[2] = (byte) (0x80 | (buf[2] & 0x01)); reply[3] = (byte) 0x80; // response, recursion available
                // The answer count is 1 for an A question and 0 otherwise, and the response code
                // stays 0. So a question of any other type gets an empty success reply, where a
                // real resolver would return records of that type or an error for an unknown name.
                reply[6] = 0; reply[7] = (byte) (a ? 1 : 0);
                reply[8] = reply[9] = reply[10] = reply[11] = 0;
                if (a) System.arraycopy(new byte[] { (byte) 0xc0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 127, 0, 0, 1 }, 0, reply, end, 16);
                dns.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            } catch (IOException e) {
                if (!dns.isClosed()) log("dns: " + e.getMessage());
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        ApiStubServer s = start(port);
        log("listening on http://127.0.0.1:" + s.getPort());
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port (see getPort). */
    public static ApiStubServer start(int port) {
        try {
            ApiStubServer s = new ApiStubServer(port);
            s.http.start();
            try {
                s.dns = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), s.getPort()));
                s.pool.execute(s::serveDns);
            } catch (IOException e) {
                log("DNS test resolver not started: " + e.getMessage());
            }
            RUNNING.add(s);
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("API stand-in could not start on port " + port, e);
        }
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + getPort(); }

    public void stop() {
        RUNNING.remove(this);
        http.stop(0);
        if (dns != null) dns.close();
        pool.shutdownNow();
    }

    /** TEST CODE ONLY: makes invoice creation on [gateway] answer 502, as when that gateway is down. */
    public static void setGatewayDown(String gateway, boolean down) {
        for (ApiStubServer s : RUNNING) if (down) s.downGateways.add(gateway); else s.downGateways.remove(gateway);
    }

    /**
     * TEST CODE ONLY: the one-time sign-in code last mailed to [email] and not yet used, or null.
     * Runs read the code from the "mail" line on stdout instead.
     */
    public static String mailedCode(String email) {
        for (ApiStubServer s : RUNNING) {
            synchronized (s) {
                Otp o = s.otps.get("email:" + email.trim().toLowerCase(Locale.ROOT));
                if (o != null) return o.code();
            }
        }
        return null;
    }

    /** TEST CODE ONLY: the unused code mailed for [purpose] ("delete", "login", ...) of account [uid], or null. */
    public static String mailedCode(String purpose, String uid) {
        for (ApiStubServer s : RUNNING) {
            synchronized (s) {
                Otp o = s.otps.get(purpose + ":" + uid);
                if (o != null) return o.code();
            }
        }
        return null;
    }

    /** TEST CODE ONLY: the lowest app version code served; older apps get 426. */
    public static void requireVersionCode(int versionCode) {
        for (ApiStubServer s : RUNNING) s.minVersionCode = versionCode;
    }

    /** TEST CODE ONLY: while on, account calls other than the integrity ones answer 428. */
    public static void requireAttestation(boolean on) {
        for (ApiStubServer s : RUNNING) s.attestationRequired = on;
    }

    /** TEST CODE ONLY: adds a tag (such as "dev") to an account's profile. */
    public static void addTag(String uid, String tag) {
        for (ApiStubServer s : RUNNING) synchronized (s) {
            Account a = s.accounts.get(uid);
            if (a != null) a.tags.add(tag);
        }
    }

    // ------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) {
        Reply reply;
        Req r = null;
        try {
            r = new Req(ex);
            String vc = r.header("X-App-Version-Code");
            if (vc != null && vc.matches("\\d+") && Long.parseLong(vc) < minVersionCode) {
                throw new Fail(426, Json.obj("error", "Please update the app", "minVersionCode", minVersionCode));
            }
            if (attestationRequired && r.seg[0].equals("account") && !(r.seg.length > 2 && r.seg[2].equals("integrity"))) {
                throw new Fail(428, Json.obj("error", "Device attestation required"));
            }
            if (r.is("GET", "speedtest/download")) {
                streamDownload(r);
                return;
            }
            if (r.is("POST", "speedtest/upload")) {
                reply = speedUpload(r);
            } else {
                synchronized (this) {
                    reply = route(r);
                }
            }
        } catch (Fail f) {
            reply = json(f.status, f.body);
        } catch (Exception e) {
            log("error " + (r == null ? "" : r.method + " " + r.path) + ": " + e);
            reply = json(500, Json.obj("error", "Internal error"));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            if (reply.body.length == 0) {
                ex.sendResponseHeaders(reply.status, -1);
            } else {
                ex.sendResponseHeaders(reply.status, reply.body.length);
                try (OutputStream os = ex.getResponseBody()) { os.write(reply.body); }
            }
        } catch (IOException ignored) {
        } finally {
            ex.close();
        }
    }

    private Reply route(Req r) throws Exception {
        String[] s = r.seg;
        // Outside addresses the app probes, served here.
        if (r.is("GET", "time")) return ok("time", System.currentTimeMillis() + clockSkewMs);
        if (r.is("GET", "generate_204")) return new Reply(204, new byte[0], "text/plain");
        if (r.is("GET", "cdn-cgi/trace")) return text(200, trace(r));
        if (r.is("GET", "ip")) return json(200, ipInfo(r.ip()));
        if (r.is("GET", "ip/*")) return json(200, ipInfo(s[1]));
        if (r.is("GET", "relay-ips-v2.json")) return ok("locations", Map.of(), "ports", Map.of());
        if (r.is("GET", "relay-ips.json")) return json(200, Map.of());
        if (r.is("GET", "speedtest/ping")) return new Reply(204, new byte[0], "text/plain");
        if (r.is("GET", "server-popularity")) return json(200, new LinkedHashMap<>(popularity));
        if (r.is("GET", "status")) return ok("notice", activeOrNull(notice));
        if (r.is("GET", "offer")) return json(200, offerJson());
        if (r.is("GET", "payments/gateways")) return json(200, gateways());
        if (r.is("GET", "payments/rial")) return ok("enabled", true, "prices", priced(TOMAN));
        if (r.is("GET", "payments/rub")) return ok("enabled", true, "prices", priced(RUB));
        if (r.is("GET", "pay/*")) return payPage(s[1]);
        if (r.is("POST", "telegram/login-init")) return telegramInit(r);
        if (r.is("GET", "telegram/login-poll")) return telegramPoll(r);
        if (r.is("GET", "telegram/login")) return html(200, "<h1>Telegram sign-in</h1><p>The Telegram bot cannot "
                + "be reached from this machine, so this sign-in stays pending until it expires.</p>");
        if (s.length < 2 || !s[0].equals("account")) throw fail(404, "Not found");

        // Sign-in endpoints without a uid in the path.
        if (r.is("POST", "account/email-otp/request")) return emailOtpRequest(r);
        if (r.is("POST", "account/email-otp/verify")) return emailOtpVerify(r);
        if (r.is("POST", "account/register")) {
            limit(r, "register:" + r.ip(), 10, 600_000);
            throw new Fail(403, Json.obj("error", "The identity token could not be verified"));
        }
        if (r.is("POST", "account/login-code/request-otp")) {
            Account a = auth(r, r.str("uid"));
            return mailCode(r, a, "login", a.email, null);
        }
        if (r.is("POST", "account/login-code/confirm")) return loginCodeConfirm(r, auth(r, r.str("uid")));

        Account a = auth(r, s[1]);
        String rest = String.join("/", java.util.Arrays.copyOfRange(s, 2, s.length));
        if (r.is("GET", "account/*")) return json(200, profile(a));
        switch (r.method + " " + rest) {
            case "POST avatar" -> {
                a.avatarPair = intIn(r, "avatarPair", 0, 999);
                a.avatarColor = intIn(r, "avatarColor", 0, 999);
                return json(200, profile(a));
            }
            case "GET dev-mode", "POST dev-mode" -> {
                boolean allowed = a.tags.stream().anyMatch(t -> t.equalsIgnoreCase("dev"));
                return ok("allowed", allowed);
            }
            case "POST change-email/request-otp" -> {
                String email = validEmail(r.str("email").toLowerCase(Locale.ROOT));
                String owner = uidByEmail.get(email);
                if (owner != null) throw fail(409, owner.equals(a.uid) ? "That is already your email" : "That email is already in use");
                return mailCode(r, a, "change-email", email, email);
            }
            case "POST change-email/confirm" -> {
                String email = r.str("email").toLowerCase(Locale.ROOT);
                checkCode(r, "change-email:" + a.uid, r.str("code"), email);
                if (uidByEmail.containsKey(email)) throw fail(409, "That email is already in use");
                if (!a.email.isEmpty()) uidByEmail.remove(a.email);
                a.email = email;
                uidByEmail.put(email, a.uid);
                return json(200, profile(a));
            }
            case "POST delete/request-otp" -> { return mailCode(r, a, "delete", a.email, null); }
            case "POST delete/confirm" -> {
                checkCode(r, "delete:" + a.uid, r.str("code"), null);
                deleteAccount(a);
                return ok("deleted", true);
            }
            case "POST delete", "DELETE delete" -> {
                if (!a.email.isEmpty()) throw fail(403, "Confirm with the code sent to your email");
                deleteAccount(a);
                return ok("deleted", true);
            }
            case "GET devices" -> { return ok("devices", new ArrayList<>(a.devices.values())); }
            case "POST devices" -> { return registerDevice(r, a); }
            case "POST usage" -> { return usage(r, a); }
            case "POST fcm-token" -> {
                String token = r.str("token");
                if (token.isEmpty() || token.length() > 4096) throw fail(400, "Missing token");
                a.fcmToken = token;
                return ok("ok", true);
            }
            case "POST report" -> {
                limit(r, "report:" + a.uid, 10, 3_600_000);
                String msg = r.str("message");
                if (msg.isEmpty() || msg.length() > 20_000) throw fail(400, "Empty report");
                reports.add(Json.obj("uid", a.uid, "message", msg, "context", r.str("context"), "ts", now()));
                log("report uid=" + a.uid + " " + msg.replace('\n', ' '));
                return ok("ok", true);
            }
            case "POST wireguard/peer" -> { return wireguardPeer(r, a); }
            case "POST wireguard/peer/release" -> {
                boolean removed = a.peers.remove(r.str("serverId") + "|" + r.str("publicKey")) != null;
                if (!removed) throw fail(404, "No such peer");
                return ok("released", true);
            }
            case "POST openvpn" -> { return openvpn(r, a); }
            case "POST xray" -> { return xray(r, a); }
            case "POST ikev2" -> { return ikev2(r, a); }
            case "GET ad-reward" -> { return ok("bonusMb", a.adBonusMb); }
            case "POST ad-reward" -> { return adReward(r, a); }
            case "POST redeem-code" -> { return redeem(r, a); }
            case "GET integrity" -> { return ok("mode", "enforce", "valid", false); }
            case "POST integrity/challenge" -> {
                byte[] c = new byte[32];
                rnd.nextBytes(c);
                return ok("challenge", Base64.getEncoder().encodeToString(c));
            }
            case "POST integrity/attest" -> {
                // This machine holds no trusted attestation roots, so no device is ever approved.
                throw new Fail(403, Json.obj("ok", false, "reasons", List.of("attestation not accepted by this server")));
            }
            case "POST purchase/create" -> { return createOrder(r, a); }
            case "GET chat/sessions" -> {
                List<Object> out = new ArrayList<>();
                for (Session c : a.chats) out.add(sessionJson(c));
                return ok("sessions", out);
            }
            case "POST chat/messages" -> { return chatPost(r, a); }
            case "POST chat/upload" -> { return chatUpload(r, a); }
            default -> { }
        }
        if (r.is("DELETE", "account/*/devices/*")) {
            if (a.devices.remove(s[3]) == null) throw fail(404, "No such device");
            return ok("removed", true);
        }
        if (s.length >= 4 && s[2].equals("purchase")) return purchase(r, a, s);
        if (s.length >= 5 && s[2].equals("chat")) return chat(r, a, s);
        throw fail(404, "Not found");
    }

    // ---- accounts and codes ------------------------------------------------------------------

    private Account auth(Req r, String uid) {
        Account a = uid == null ? null : accounts.get(uid);
        String secret = r.header("X-Device-Secret");
        String bearer = r.header("Authorization");
        if ((secret == null || secret.isEmpty()) && bearer != null && bearer.startsWith("Bearer ")) secret = bearer.substring(7).trim();
        if (a == null || secret == null || !MessageDigest.isEqual(secret.getBytes(StandardCharsets.UTF_8), a.secret.getBytes(StandardCharsets.UTF_8))) {
            throw fail(401, "Sign in again");
        }
        return a;
    }

    private Reply emailOtpRequest(Req r) {
        String email = validEmail(r.str("email").toLowerCase(Locale.ROOT));
        limit(r, "otp-ip:" + r.ip(), 20, 3_600_000);
        return mailCode(r, null, "email", email, null);
    }

    /** Sends a 6-digit code to [email] for [purpose]; at most one a minute and five an hour. */
    private Reply mailCode(Req r, Account a, String purpose, String email, String extra) {
        if (email == null || email.isEmpty()) throw fail(400, "This account has no email address");
        String key = purpose + ":" + (a == null ? email : a.uid);
        limit(r, "mail1:" + key, 1, 60_000);
        limit(r, "mail5:" + key, 5, 3_600_000);
        String code = String.format("%06d", rnd.nextInt(1_000_000));
        otps.put(key, new Otp(code, System.currentTimeMillis() + OTP_TTL_MS, extra, new int[1]));
        log("mail to=" + email + " purpose=" + purpose + " code=" + code);
        return ok("sent", true);
    }

    /** Checks a code; five wrong tries burn it, and a burned or expired code never matches. */
    private void checkCode(Req r, String key, String code, String extra) {
        limit(r, "verify:" + key, 10, 600_000);
        Otp o = otps.get(key);
        if (o == null || o.expires < System.currentTimeMillis()) { otps.remove(key); throw fail(400, "The code has expired, request a new one"); }
        boolean match = MessageDigest.isEqual(o.code.getBytes(StandardCharsets.UTF_8), code.getBytes(StandardCharsets.UTF_8))
                && (o.extra == null || o.extra.equals(extra));
        if (!match) {
            if (++o.tries()[0] >= 5) otps.remove(key);
            throw fail(400, "Wrong code");
        }
        otps.remove(key);
    }

    private Reply emailOtpVerify(Req r) {
        String email = r.str("email").toLowerCase(Locale.ROOT);
        checkCode(r, "email:" + email, r.str("code"), null);
        String uid = uidByEmail.get(email);
        Account a = uid == null ? null : accounts.get(uid);
        if (a == null) {
            a = newAccount("email");
            a.email = email;
            a.name = r.str("name");
            uidByEmail.put(email, a.uid);
        } else if (a.name.isEmpty()) {
            a.name = r.str("name");
        }
        a.lastLoginAt = now();
        return ok("uid", a.uid, "deviceSecret", a.secret, "name", a.name, "email", a.email,
                "banned", a.banned, "banReason", a.banReason);
    }

    private Account newAccount(String provider) {
        Account a = new Account();
        a.uid = hex(6);
        a.secret = token(32);
        a.provider = provider;
        a.createdAt = a.lastLoginAt = now();
        accounts.put(a.uid, a);
        return a;
    }

    private Reply loginCodeConfirm(Req r, Account a) {
        checkCode(r, "login:" + a.uid, r.str("code"), null);
        String code = token(6).replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
        while (code.length() < 8) code += (char) ('A' + rnd.nextInt(26));
        code = code.substring(0, 8);
        loginCodes.put(code + ":" + a.uid, System.currentTimeMillis() + 300_000);
        return ok("code", code, "expiresInSeconds", 300);
    }

    private void deleteAccount(Account a) {
        accounts.remove(a.uid);
        if (!a.email.isEmpty()) uidByEmail.remove(a.email);
        orders.values().removeIf(o -> o.uid.equals(a.uid));
        log("account deleted uid=" + a.uid);
    }

    private Map<String, Object> profile(Account a) {
        boolean pro = a.isPro();
        return Json.obj("uid", a.uid, "name", a.name, "email", a.email, "provider", a.provider,
                "plan", pro ? "pro" : "free", "planExpiresAt", a.planExpiresAt, "planDurationDays", a.planDurationDays,
                "tags", new ArrayList<>(a.tags), "usageMb", a.usageMb, "freeUsageMb", a.freeUsageMb,
                "dailyUsageMb", a.dailyUsageDate.equals(today()) ? a.dailyUsageMb : 0.0, "dailyUsageDate", today(),
                "adBonusMb", a.adBonusMb, "freeLimitMb", FREE_LIMIT_MB, "avatarPair", a.avatarPair,
                "avatarColor", a.avatarColor, "banned", a.banned, "banReason", a.banReason,
                "createdAt", a.createdAt, "lastLoginAt", a.lastLoginAt);
    }

    void extendPlan(Account a, int days) {
        long base = a.isPro() ? a.planExpiresAt : now();
        a.planExpiresAt = base + days * 86_400L;
        a.planDurationDays = days;
    }

    private Reply registerDevice(Req r, Account a) {
        String id = r.str("deviceId");
        if (id.isEmpty() || id.length() > 200) throw fail(400, "Missing deviceId");
        Map<String, Object> d = a.devices.computeIfAbsent(id, k -> Json.obj("deviceId", k, "firstSeen", now()));
        d.put("model", r.str("model"));
        d.put("key", r.str("key"));
        d.put("protocol", r.str("protocol"));
        d.put("lastSeen", now());
        if (Boolean.TRUE.equals(r.json().get("isLogin"))) d.put("lastLoginAt", now());
        return ok("ok", true);
    }

    private Reply usage(Req r, Account a) {
        double mb = r.num("mb");
        if (!(mb > 0) || mb > 100_000) throw fail(400, "mb must be a positive amount");
        a.usageMb += mb;
        if (!a.isPro()) {
            a.freeUsageMb += mb;
            if (!a.dailyUsageDate.equals(today())) { a.dailyUsageDate = today(); a.dailyUsageMb = 0; }
            a.dailyUsageMb += mb;
        }
        return json(200, profile(a));
    }

    private Reply adReward(Req r, Account a) {
        if (a.isPro()) throw fail(400, "Pro accounts have no data limit");
        long nowMs = System.currentTimeMillis();
        a.adClaims.removeIf(t -> nowMs - t > 86_400_000L);
        if (a.adClaims.size() >= AD_REWARDS_PER_DAY) throw fail(429, "Daily ad bonus limit reached");
        if (!a.adClaims.isEmpty() && nowMs - a.adClaims.get(a.adClaims.size() - 1) < 20_000) throw fail(429, "Too soon, try again shortly");
        a.adClaims.add(nowMs);
        a.adBonusMb += AD_REWARD_MB;
        return ok("bonusMb", a.adBonusMb, "grantedMb", AD_REWARD_MB, "source", r.str("source"));
    }

    private Reply redeem(Req r, Account a) {
        limit(r, "redeem:" + a.uid, 5, 600_000);
        Integer days = redeemCodes.remove(r.str("code").toUpperCase(Locale.ROOT));
        if (days == null) throw fail(400, "That code is not valid");
        extendPlan(a, days);
        return ok("ok", true, "days", days, "planExpiresAt", a.planExpiresAt);
    }

    // ---- VPN configs -------------------------------------------------------------------------

    private String allowedServer(Req r, Account a) {
        if (a.banned) throw new Fail(403, Json.obj("banned", true, "banReason", a.banReason, "error", "Account banned"));
        String server = r.str("serverId");
        if (server.isEmpty()) throw fail(400, "Missing serverId");
        if (!a.isPro() && !server.equals(FREE_SERVER)) throw new Fail(402, Json.obj("error", "pro_required"));
        popularity.merge(server, 1, Integer::sum);
        return server;
    }

    private Reply wireguardPeer(Req r, Account a) {
        String server = allowedServer(r, a);
        String pub = r.str("publicKey");
        byte[] raw;
        try { raw = Base64.getDecoder().decode(pub); } catch (IllegalArgumentException e) { raw = new byte[0]; }
        if (raw.length != 32) throw fail(400, "publicKey must be a base64 Curve25519 key");
        String address = a.peers.computeIfAbsent(server + "|" + pub, k -> {
            int n = nextPeer++;
            return "10.66." + (n / 250) + "." + (n % 250 + 2) + "/32";
        });
        byte[] spki = wgServerKey.getPublic().getEncoded();
        String serverPub = Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(spki, spki.length - 32, spki.length));
        return ok("address", address, "serverPublicKey", serverPub, "endpoint", "127.0.0.1:51820",
                "serverDns", "10.66.0.1", "obfuscationParams", Json.obj("Jc", 4, "Jmin", 40, "Jmax", 70,
                        "S1", 0, "S2", 0, "H1", 1, "H2", 2, "H3", 3, "H4", 4));
    }

    private Reply openvpn(Req r, Account a) {
        String server = allowedServer(r, a);
        String transport = r.str("transport").isEmpty() ? "udp" : r.str("transport").toLowerCase(Locale.ROOT);
        if (!transport.equals("udp") && !transport.equals("tcp")) throw fail(400, "transport must be udp or tcp");
        String user = a.uid, pass = token(18);
        String cfg = "# " + server + "\nclient\ndev tun\nproto " + transport + "\nremote 127.0.0.1 "
                + (transport.equals("udp") ? 1194 : 443) + "\nnobind\npersist-key\npersist-tun\n"
                + "remote-cert-tls server\ncipher AES-256-GCM\nauth SHA256\nverb 3\n"
                + "<auth-user-pass>\n" + user + "\n" + pass + "\n</auth-user-pass>\n<ca>\n" + caPem + "</ca>\n";
        return ok("config", cfg);
    }

    private Reply xray(Req r, Account a) {
        String server = allowedServer(r, a);
        String protocol = r.str("protocol").toUpperCase(Locale.ROOT);
        if (!protocol.equals("MIMIC") && !protocol.equals("SECLINK")) throw fail(400, "protocol must be MIMIC or SECLINK");
        String id = UUID.nameUUIDFromBytes((a.uid + "|" + a.secret + "|" + server).getBytes(StandardCharsets.UTF_8)).toString();
        Map<String, Object> stream = protocol.equals("MIMIC")
                ? Json.obj("network", "ws", "security", "tls", "wsSettings", Json.obj("path", "/ws"))
                : Json.obj("network", "tcp", "security", "tls");
        Map<String, Object> out = Json.obj("tag", "proxy", "protocol", "vless", "settings", Json.obj("vnext", List.of(
                Json.obj("address", "127.0.0.1", "port", 8443, "users", List.of(Json.obj("id", id, "encryption", "none"))))),
                "streamSettings", stream);
        return ok("config", Json.obj("mtu", 1400, "outbounds", List.of(out), "dns", List.of("1.1.1.1"),
                "excludeIps", List.of("127.0.0.1")));
    }

    private Reply ikev2(Req r, Account a) {
        allowedServer(r, a);
        return ok("host", "127.0.0.1", "server", "127.0.0.1", "username", a.uid, "password", token(18), "caCert", caPem);
    }

    // ---- payments ----------------------------------------------------------------------------

    private Map<String, Object> gateways() {
        Map<String, Object> prices = new LinkedHashMap<>();
        for (String plan : PLAN_ORDER) {
            Map<String, Object> byGw = new LinkedHashMap<>();
            for (String gw : GATEWAYS) if (!gw.equals("tetra_card")) byGw.put(gw, Math.round(USD.get(plan) * discount() * 100) / 100.0);
            prices.put(plan, byGw);
        }
        return Json.obj("gateways", GATEWAYS, "fees", FEES, "prices", prices, "tomanPrices", priced(TOMAN));
    }

    private double discount() {
        Map<String, Object> o = activeOrNull(offer);
        return o == null ? 1 : 1 - ((Number) o.getOrDefault("discountPercent", 0)).doubleValue() / 100;
    }

    /**
     * The invoice amount: the listed price less the gateway's fee percentage and any running offer,
     * rounded to cents, the figure the app's price list shows (it takes the fee off the listed price).
     */
    private double usdPrice(String plan, String gw) {
        return Math.round(USD.get(plan) * discount() * (1 - FEES.getOrDefault(gw, 0.0) / 100) * 100) / 100.0;
    }

    private Map<String, Object> priced(Map<String, Double> table) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String plan : PLAN_ORDER) m.put(plan, (double) Math.round(table.get(plan) * discount()));
        return m;
    }

    private Reply createOrder(Req r, Account a) {
        if (a.banned) throw fail(403, "Account banned");
        String plan = r.str("plan"), gw = r.str("gateway");
        if (!USD.containsKey(plan)) throw fail(400, "Unknown plan");
        if (!GATEWAYS.contains(gw)) throw fail(400, "Unknown gateway");
        if (downGateways.contains(gw)) throw fail(502, "The payment gateway did not answer");
        limit(r, "order:" + a.uid, 5, 600_000);
        Order o = new Order();
        o.id = "ord_" + hex(8);
        o.uid = a.uid;
        o.plan = plan;
        o.gateway = gw;
        o.days = DAYS.get(plan);
        o.card = gw.equals("tetra_card");
        o.usd = o.card ? 0 : usdPrice(plan, gw);
        o.toman = Math.round(TOMAN.get(plan) * discount());
        o.created = now();
        o.expiresAt = o.card ? o.created + CARD_INVOICE_TTL_MS / 1000 : 0;
        orders.put(o.id, o);
        log("invoice " + o.id + " uid=" + a.uid + " plan=" + plan + " gateway=" + gw + " (stays pending)");
        return json(200, orderJson(o));
    }

    private Map<String, Object> orderJson(Order o) {
        Map<String, Object> m = Json.obj("orderId", o.id, "status", o.status, "plan", o.plan, "gateway", o.gateway,
                "days", o.days, "amountUsd", o.usd, "amountToman", o.toman,
                "invoiceUrl", "http://127.0.0.1:" + getPort() + "/pay/" + o.id, "createdAt", o.created);
        if (o.card) {
            m.put("tomanAmount", o.toman);
            m.put("expiresAt", o.expiresAt);
            m.put("card", Json.obj("number", "0000 0000 0000 0000", "owner", "Local stand-in merchant", "bank", "None (no payments here)"));
        }
        return m;
    }

    private Reply purchase(Req r, Account a, String[] s) {
        boolean card = s[3].equals("card");
        if (card && s.length < 5) throw fail(404, "Not found");
        Order o = orders.get(card ? s[4] : s[3]);
        if (o == null || !o.uid.equals(a.uid) || o.card != card) throw fail(404, "No such order");
        String action = s.length > (card ? 5 : 4) ? s[card ? 5 : 4] : "";
        switch (r.method + " " + action) {
            case "GET " -> { return json(200, orderJson(o)); }
            case "POST cancel" -> {
                if (o.status.equals("completed") || o.status.equals("approved")) throw fail(409, "Already paid");
                o.status = "cancelled";
                return json(200, orderJson(o));
            }
            case "POST receipt" -> {
                if (!card) break;
                if (o.status.equals("cancelled") || now() > o.expiresAt) throw fail(409, "This order has expired");
                if (!o.status.equals("pending") && !o.status.equals("submitted")) throw fail(409, "Order already settled");
                String image = r.str("image"), last4 = r.str("last4");
                String prefix = "data:image/jpeg;base64,";
                if (!image.startsWith(prefix) || image.length() > MAX_RECEIPT_CHARS) throw fail(400, "The receipt must be a JPEG under 900 KB");
                byte[] jpg;
                try { jpg = Base64.getDecoder().decode(image.substring(prefix.length())); } catch (IllegalArgumentException e) { jpg = new byte[0]; }
                if (jpg.length < 3 || (jpg[0] & 0xff) != 0xFF || (jpg[1] & 0xff) != 0xD8) throw fail(400, "The receipt is not a JPEG image");
                if (!last4.matches("\\d{4}")) throw fail(400, "Enter the last 4 digits of your card");
                o.status = "submitted";
                log("receipt " + o.id + " card=****" + last4 + " bytes=" + jpg.length + " (awaits review, never approved here)");
                return json(200, orderJson(o));
            }
            default -> { }
        }
        throw fail(404, "Not found");
    }

    private Reply payPage(String id) {
        Order o = orders.get(id);
        if (o == null) return html(404, "<h1>Unknown invoice</h1>");
        return html(200, "<h1>Invoice " + id + "</h1><p>Plan: " + o.plan + " (" + o.days + " days), "
                + (o.card ? o.toman + " toman" : o.usd + " USD via " + o.gateway) + ".</p><p>Status: " + o.status
                + "</p><p>This local stand-in takes no payments, so the invoice stays pending.</p>");
    }

    // ---- notices and offers (empty until test code sets them) ---------------------------------

    /** TEST CODE ONLY: sets the status notice shown by the app, until [until] (epoch s). */
    public static void setNotice(String type, String title, String message, long until) {
        for (ApiStubServer s : RUNNING) synchronized (s) {
            s.notice.clear();
            s.notice.putAll(Json.obj("type", type, "title", title, "message", message, "until", until));
        }
    }

    /** TEST CODE ONLY: starts a Pro discount that the price tables apply, until [endsAt] (epoch s). */
    public static void setOffer(int discountPercent, String title, long endsAt) {
        for (ApiStubServer s : RUNNING) synchronized (s) {
            s.offer.clear();
            s.offer.putAll(Json.obj("discountPercent", discountPercent, "title", title, "until", endsAt));
        }
    }

    static volatile long clockSkewMs;

    /** TEST CODE ONLY: /time answers [ms] ahead of this machine's clock, as if the device's clock were behind. */
    public static void setClockSkew(long ms) { clockSkewMs = ms; }

    private Map<String, Object> activeOrNull(Map<String, Object> m) {
        if (m.isEmpty() || ((Number) m.get("until")).longValue() <= now()) return null;
        return new LinkedHashMap<>(m);
    }

    private Map<String, Object> offerJson() {
        Map<String, Object> o = activeOrNull(offer);
        if (o == null) return Json.obj("active", false, "discountPercent", 0);
        return Json.obj("active", true, "discountPercent", o.get("discountPercent"), "title", o.get("title"),
                "endsAt", o.get("until"), "secondsLeft", ((Number) o.get("until")).longValue() - now());
    }

    // ---- Telegram hand-off --------------------------------------------------------------------

    private Reply telegramInit(Req r) {
        limit(r, "tg:" + r.ip(), 10, 600_000);
        String token = token(18);
        telegram.put(token, System.currentTimeMillis() + TELEGRAM_TTL_MS);
        return ok("token", token, "tgUrl", "tg://resolve?domain=ExampleLoginBot&start=" + token,
                "webUrl", "http://127.0.0.1:" + getPort() + "/telegram/login?token=" + token);
    }

    private Reply telegramPoll(Req r) {
        Long exp = telegram.get(r.query.getOrDefault("token", ""));
        if (exp == null) throw new Fail(404, Json.obj("status", "expired"));
        if (exp < System.currentTimeMillis()) { telegram.remove(r.query.get("token")); return ok("status", "expired"); }
        // Only the bot can verify a hand-off, and it cannot reach this machine.
        return ok("status", "pending");
    }

    // ---- support chat --------------------------------------------------------------------------

    private Map<String, Object> sessionJson(Session c) {
        Map<String, Object> last = c.messages.isEmpty() ? null : c.messages.get(c.messages.size() - 1);
        long lastOut = 0;
        for (Map<String, Object> m : c.messages) if (!Boolean.TRUE.equals(m.get("fromMe"))) lastOut = (Long) m.get("ts");
        return Json.obj("id", c.id, "title", c.title, "status", c.status, "created", c.created, "lastOut", lastOut,
                "last", last == null ? null : Json.obj("text", last.get("text"), "kind", last.get("kind"), "ts", last.get("ts")));
    }

    /** The open session named by sessionId, or a new one titled [subject]. */
    private Session session(Account a, String sessionId, String subject) {
        if (!sessionId.isEmpty()) {
            for (Session c : a.chats) if (String.valueOf(c.id).equals(sessionId)) {
                if (c.status.equals("closed")) throw fail(409, "This conversation is closed");
                return c;
            }
            throw fail(404, "No such conversation");
        }
        if (a.chats.stream().filter(c -> c.status.equals("open")).count() >= 5) throw fail(429, "Too many open conversations");
        Session c = new Session();
        c.id = nextSession++;
        c.title = subject.isEmpty() ? "Support" : subject.length() > 80 ? subject.substring(0, 80) : subject;
        c.created = now();
        a.chats.add(c);
        return c;
    }

    private Map<String, Object> addMessage(Session c, String kind, String text, String fileName, long size, String url) {
        Map<String, Object> m = Json.obj("id", nextMessage++, "sessionId", c.id, "fromMe", true, "kind", kind,
                "text", text, "fileName", fileName, "size", size, "imageUrl", url, "ts", now());
        c.messages.add(m);
        return m;
    }

    private Reply chatPost(Req r, Account a) {
        limit(r, "chat:" + a.uid, 30, 60_000);
        String text = r.str("text");
        if (text.isEmpty() || text.length() > 4000) throw fail(400, "Message must be 1 to 4000 characters");
        Session c = session(a, r.str("sessionId"), r.str("subject"));
        return json(200, addMessage(c, "text", text, "", 0, ""));
    }

    private Reply chatUpload(Req r, Account a) throws IOException {
        limit(r, "chat:" + a.uid, 30, 60_000);
        String name = r.header("X-File-Name");
        name = name == null || name.isBlank() ? "file" : URLDecoder.decode(name, StandardCharsets.UTF_8).replaceAll("[/\\\\]", "_");
        String type = r.header("Content-Type");
        byte[] data = readAll(r.ex.getRequestBody(), MAX_UPLOAD_BYTES);
        if (data.length == 0) throw fail(400, "Empty upload");
        Session c = session(a, r.query.getOrDefault("sessionId", ""), r.query.getOrDefault("subject", ""));
        long id = nextMessage;
        boolean image = type != null && type.startsWith("image/");
        String url = "/account/" + a.uid + "/chat/files/" + id;
        a.files.put(id, data);
        return json(200, addMessage(c, image ? "image" : "file", "", name, data.length, image ? url : ""));
    }

    private Reply chat(Req r, Account a, String[] s) {
        if (r.is("GET", "account/*/chat/files/*")) {
            byte[] data = s[4].matches("\\d+") ? a.files.get(Long.parseLong(s[4])) : null;
            if (data == null) throw fail(404, "No such file");
            return new Reply(200, data, "application/octet-stream");
        }
        Session c = null;
        for (Session x : a.chats) if (String.valueOf(x.id).equals(s[4])) c = x;
        if (c == null || !s[3].equals("sessions")) throw fail(404, "No such conversation");
        if (r.is("GET", "account/*/chat/sessions/*/messages")) {
            long after = r.query.getOrDefault("after", "0").matches("\\d+") ? Long.parseLong(r.query.getOrDefault("after", "0")) : 0;
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> m : c.messages) if ((Long) m.get("id") > after) out.add(m);
            return ok("session", sessionJson(c), "messages", out);
        }
        if (r.is("POST", "account/*/chat/sessions/*/close")) {
            c.status = "closed";
            return json(200, sessionJson(c));
        }
        throw fail(404, "Not found");
    }

    // ---- probes and speed test ------------------------------------------------------------------

    private String trace(Req r) {
        // Unlike the public trace endpoint, where loc is the caller's two-letter country code and
        // colo names the serving data centre, here loc is XX for a private caller and empty
        // otherwise, colo is always LOCAL, and tls, sni and warp are fixed to off.
        return "fl=local\nh=" + (r.header("Host") == null ? "127.0.0.1" : r.header("Host")) + "\nip=" + r.ip()
                + "\nts=" + String.format(Locale.ROOT, "%.3f", System.currentTimeMillis() / 1000.0) + "\nvisit_scheme=http\nuag="
                + (r.header("User-Agent") == null ? "" : r.header("User-Agent")) + "\ncolo=LOCAL\nhttp=http/1.1\nloc="
                + (isPrivate(r.ip()) ? "XX" : "") + "\ntls=off\nsni=off\nwarp=off\n";
    }

    /** What this machine knows about an address: only whether it is private; it has no geo data. */
    private Map<String, Object> ipInfo(String ip) {
        if (!ip.matches("[0-9]{1,3}(\\.[0-9]{1,3}){3}|[0-9a-fA-F]{0,4}:[0-9a-fA-F:]{1,38}")) throw fail(400, "Not an IP address");
        return Json.obj("ip", ip, "bogon", isPrivate(ip), "country", "", "countryCode", "", "city", "", "lat", 0.0, "lon", 0.0);
    }

    private static boolean isPrivate(String ip) {
        try {
            InetAddress a = InetAddress.getByName(ip);
            return a.isLoopbackAddress() || a.isSiteLocalAddress() || a.isLinkLocalAddress() || a.isAnyLocalAddress();
        } catch (Exception e) {
            return false;
        }
    }

    private void streamDownload(Req r) throws IOException {
        String q = r.query.getOrDefault("bytes", "25000000");
        long n = q.matches("\\d{1,12}") ? Math.min(Long.parseLong(q), MAX_SPEED_BYTES) : 25_000_000L;
        byte[] chunk = new byte[64 * 1024];
        rnd.nextBytes(chunk);
        r.ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        r.ex.getResponseHeaders().set("Cache-Control", "no-store");
        // Runs outside the state lock, so a slow download does not hold up other calls.
        try {
            r.ex.sendResponseHeaders(200, n == 0 ? -1 : n);
            try (OutputStream os = r.ex.getResponseBody()) {
                long left = n;
                while (left > 0) {
                    int k = (int) Math.min(left, chunk.length);
                    os.write(chunk, 0, k);
                    left -= k;
                }
            }
        } catch (IOException ignored) {
        } finally {
            r.ex.close();
        }
    }

    private Reply speedUpload(Req r) throws IOException {
        long t0 = System.nanoTime(), total = 0;
        byte[] buf = new byte[64 * 1024];
        try (InputStream in = r.ex.getRequestBody()) {
            for (int k; (k = in.read(buf)) > 0; ) {
                total += k;
                if (total > MAX_SPEED_BYTES) throw fail(413, "Upload too large");
            }
        }
        long ms = Math.max(1, (System.nanoTime() - t0) / 1_000_000);
        return ok("bytes", total, "ms", ms, "mbps", Math.round(total * 8.0 / ms / 1000 * 100) / 100.0);
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** At most [max] calls per [windowMs] for [key]; the next one gets 429. */
    private void limit(Req r, String key, int max, long windowMs) {
        long t = System.currentTimeMillis();
        ArrayDeque<Long> q = hits.computeIfAbsent(key, k -> new ArrayDeque<>());
        while (!q.isEmpty() && t - q.peekFirst() > windowMs) q.pollFirst();
        if (q.size() >= max) {
            long wait = (windowMs - (t - q.peekFirst())) / 1000 + 1;
            throw new Fail(429, Json.obj("error", "Too many requests, try again in " + wait + " s", "retryAfter", wait));
        }
        q.addLast(t);
    }

    private String validEmail(String email) {
        if (!email.matches("^[^@ ]+@[^@ ]+\\.[^@ ]+$") || email.length() > 254) throw fail(400, "Enter a valid email address");
        if (DISPOSABLE.contains(email.substring(email.indexOf('@') + 1))) throw fail(400, "Please use a real email provider");
        return email;
    }

    private int intIn(Req r, String key, int lo, int hi) {
        double v = r.num(key);
        if (Double.isNaN(v) || v != Math.rint(v) || v < lo || v > hi) throw fail(400, key + " must be a whole number " + lo + ".." + hi);
        return (int) v;
    }

    static Fail fail(int status, String error) { return new Fail(status, Json.obj("error", error)); }

    static Reply ok(Object... kv) { return json(200, Json.obj(kv)); }

    static Reply json(int status, Object body) {
        return new Reply(status, Json.write(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static Reply text(int status, String s) { return new Reply(status, s.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8"); }

    static Reply html(int status, String body) {
        return new Reply(status, ("<!doctype html><meta charset=utf-8><title>Local API stand-in</title>" + body)
                .getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    static byte[] readAll(InputStream in, long max) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16 * 1024];
        for (int k; (k = in.read(buf)) > 0; ) {
            out.write(buf, 0, k);
            if (out.size() > max) throw fail(413, "Body too large");
        }
        return out.toByteArray();
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String today() { return LocalDate.now(ZoneOffset.UTC).toString(); }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        return String.format("%0" + bytes * 2 + "x", new BigInteger(1, b));
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    static void log(String line) {
        System.out.println("[api-stub] " + line);
        System.out.flush();
    }

    // ---- a self-signed CA certificate, DER written by hand (the JDK has no public builder) -----

    static String selfSignedCaPem(KeyPair kp, String cn) throws Exception {
        byte[] ecdsaSha256 = der(0x30, der(0x06, new byte[]{0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d, 0x04, 0x03, 0x02}));
        byte[] name = der(0x30, der(0x31, der(0x30, cat(der(0x06, new byte[]{0x55, 0x04, 0x03}),
                der(0x0c, cn.getBytes(StandardCharsets.UTF_8))))));
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyMMddHHmmss'Z'");
        ZonedDateTime from = ZonedDateTime.now(ZoneOffset.UTC).minusDays(1);
        byte[] validity = der(0x30, cat(der(0x17, f.format(from).getBytes(StandardCharsets.US_ASCII)),
                der(0x17, f.format(from.plusYears(10)).getBytes(StandardCharsets.US_ASCII))));
        byte[] basicConstraints = der(0x30, cat(der(0x06, new byte[]{0x55, 0x1d, 0x13}), der(0x01, new byte[]{(byte) 0xff}),
                der(0x04, der(0x30, der(0x01, new byte[]{(byte) 0xff})))));
        byte[] serial = new byte[16];
        new SecureRandom().nextBytes(serial);
        serial[0] &= 0x7f;
        byte[] tbs = der(0x30, cat(der(0xa0, der(0x02, new byte[]{2})), der(0x02, serial), ecdsaSha256, name, validity,
                name, kp.getPublic().getEncoded(), der(0xa3, der(0x30, basicConstraints))));
        Signature sig = Signature.getInstance("SHA256withECDSA");
        sig.initSign(kp.getPrivate());
        sig.update(tbs);
        byte[] sigBits = cat(new byte[]{0}, sig.sign());
        byte[] cert = der(0x30, cat(tbs, ecdsaSha256, der(0x03, sigBits)));
        return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
                .encodeToString(cert) + "\n-----END CERTIFICATE-----\n";
    }

    static byte[] der(int tag, byte[] content) {
        int n = content.length;
        byte[] len = n < 0x80 ? new byte[]{(byte) n} : n < 0x100 ? new byte[]{(byte) 0x81, (byte) n}
                : new byte[]{(byte) 0x82, (byte) (n >> 8), (byte) n};
        return cat(new byte[]{(byte) tag}, len, content);
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }
}
