/*
 * Writes a WireGuard (AmneziaWG) config text from the peer the server registered: an [Interface]
 * with the client key, address, DNS and the server's obfuscation parameters (Jc, Jmin, Jmax, S1,
 * S2, H1..H4 as given), and one [Peer] with the server key, endpoint and allowed IPs.
 */
package common;

import org.json.JSONObject;

import java.util.Iterator;

public final class WireGuardConfigBuilder {
    private WireGuardConfigBuilder() {
    }

    public static String build(String privateKey, String address, String dns, String serverPublicKey,
            String endpoint, String allowedIps, JSONObject obfuscationParams) {
        StringBuilder sb = new StringBuilder("[Interface]\n");
        sb.append("PrivateKey = ").append(privateKey).append('\n');
        sb.append("Address = ").append(address).append('\n');
        if (dns != null && !dns.isEmpty()) sb.append("DNS = ").append(dns).append('\n');
        if (obfuscationParams != null) {
            Iterator<String> keys = obfuscationParams.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                sb.append(key).append(" = ").append(obfuscationParams.opt(key)).append('\n');
            }
        }
        sb.append("\n[Peer]\n");
        sb.append("PublicKey = ").append(serverPublicKey).append('\n');
        sb.append("Endpoint = ").append(endpoint).append('\n');
        sb.append("AllowedIPs = ").append(allowedIps).append('\n');
        return sb.toString();
    }
}
