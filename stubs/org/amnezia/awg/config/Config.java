/*
 * Stand-in for the AmneziaWG Config: parses wg-quick style text with one [Interface] and one or
 * more [Peer] sections. It checks the keys (Base64 Curve25519), numbers, endpoints and the
 * AmneziaWG junk settings (Jc, Jmin, Jmax, S1, S2), and keeps what the backend uses. Attributes it
 * does not know are accepted and ignored.
 */
package org.amnezia.awg.config;

import org.amnezia.awg.crypto.Key;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class Config {

    private final Interface iface;
    private final List<Peer> peers;

    private Config(Interface iface, List<Peer> peers) {
        this.iface = iface;
        this.peers = Collections.unmodifiableList(peers);
    }

    public Interface getInterface() {
        return iface;
    }

    public List<Peer> getPeers() {
        return peers;
    }

    /** Throws IllegalArgumentException naming the first bad line or missing part. */
    public static Config parse(BufferedReader reader) throws IOException {
        Interface iface = null;
        List<Peer> peers = new ArrayList<>();
        Object section = null;
        String line;
        while ((line = reader.readLine()) != null) {
            int hash = line.indexOf('#');
            if (hash >= 0) line = line.substring(0, hash);
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equalsIgnoreCase("[Interface]")) {
                if (iface != null) throw new IllegalArgumentException("More than one [Interface] section");
                iface = new Interface();
                section = iface;
            } else if (line.equalsIgnoreCase("[Peer]")) {
                Peer peer = new Peer();
                peers.add(peer);
                section = peer;
            } else if (line.startsWith("[")) {
                throw new IllegalArgumentException("Unknown section " + line);
            } else {
                int eq = line.indexOf('=');
                if (eq <= 0) throw new IllegalArgumentException("Not an attribute: " + line);
                if (section == null) throw new IllegalArgumentException("Attribute outside a section: " + line);
                String key = line.substring(0, eq).trim().toLowerCase(Locale.ROOT);
                String value = line.substring(eq + 1).trim();
                if (section == iface) iface.set(key, value);
                else ((Peer) section).set(key, value);
            }
        }
        // Every parse error here is an unchecked IllegalArgumentException, while the library's
        // Config.parse reports bad input with its checked BadConfigException.
        if (iface == null) throw new IllegalArgumentException("Missing [Interface] section");
        if (iface.privateKey == null) throw new IllegalArgumentException("[Interface] has no PrivateKey");
        if (iface.junkPacketMinSize > iface.junkPacketMaxSize) {
            throw new IllegalArgumentException("Jmin is larger than Jmax");
        }
        for (Peer peer : peers) {
            if (peer.publicKey == null) throw new IllegalArgumentException("[Peer] has no PublicKey");
        }
        return new Config(iface, peers);
    }

    private static int parseInt(String key, String value, int min, int max) {
        try {
            int n = Integer.parseInt(value);
            if (n >= min && n <= max) return n;
        } catch (NumberFormatException ignored) {
        }
        throw new IllegalArgumentException("Bad value for " + key + ": " + value);
    }

    public static final class Interface {
        private Key privateKey;
        private int junkPacketCount;
        private int junkPacketMinSize;
        private int junkPacketMaxSize;
        private int initPacketJunkSize;
        private int responsePacketJunkSize;

        private Interface() {
        }

        private void set(String key, String value) {
            switch (key) {
                case "privatekey": privateKey = Key.fromBase64(value); break;
                case "mtu": parseInt(key, value, 576, 65535); break;
                case "listenport": parseInt(key, value, 0, 65535); break;
                case "jc": junkPacketCount = parseInt(key, value, 0, 128); break;
                case "jmin": junkPacketMinSize = parseInt(key, value, 0, 1280); break;
                case "jmax": junkPacketMaxSize = parseInt(key, value, 0, 1280); break;
                case "s1": initPacketJunkSize = parseInt(key, value, 0, 1132); break;
                case "s2": responsePacketJunkSize = parseInt(key, value, 0, 1188); break;
                // MTU and ListenPort are range-checked here but not kept, and Address, DNS and
                // similar keys fall through to this default and are dropped. The library's
                // Interface keeps those values and rejects an attribute it does not know.
                default: break;
            }
        }

        /** Jc: junk packets sent before each handshake. */
        public int getJunkPacketCount() {
            return junkPacketCount;
        }

        public int getJunkPacketMinSize() {
            return junkPacketMinSize;
        }

        public int getJunkPacketMaxSize() {
            return junkPacketMaxSize;
        }

        /** S1: junk bytes put in front of each handshake initiation. */
        public int getInitPacketJunkSize() {
            return initPacketJunkSize;
        }

        /** S2: junk bytes put in front of each handshake response. */
        public int getResponsePacketJunkSize() {
            return responsePacketJunkSize;
        }
    }

    public static final class Peer {
        private Key publicKey;

        private Peer() {
        }

        private void set(String key, String value) {
            switch (key) {
                case "publickey": publicKey = Key.fromBase64(value); break;
                case "presharedkey": Key.fromBase64(value); break;
                case "persistentkeepalive":
                    if (!value.equalsIgnoreCase("off")) parseInt(key, value, 0, 65535);
                    break;
                case "endpoint": checkEndpoint(value); break;
                // Only the public key is kept. The preshared key, keepalive and endpoint are
                // checked and then discarded, and AllowedIPs is ignored, while the library's Peer
                // keeps and exposes all of them.
                default: break;
            }
        }

        private static void checkEndpoint(String value) {
            int colon = value.lastIndexOf(':');
            String host = colon > 0 ? value.substring(0, colon) : "";
            if (host.startsWith("[") && host.endsWith("]")) host = host.substring(1, host.length() - 1);
            if (host.isEmpty()) throw new IllegalArgumentException("Bad Endpoint: " + value);
            parseInt("Endpoint port", value.substring(colon + 1), 1, 65535);
        }
    }
}
