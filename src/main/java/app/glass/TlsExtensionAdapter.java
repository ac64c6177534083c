/*
 * Contract for a TLS extension backend: support and socket checks, extension setup, and the
 * selected protocol.
 */
package app.glass;

import java.util.List;

import javax.net.ssl.SSLSocket;

public interface TlsExtensionAdapter {
    void configureTlsExtensions(SSLSocket sslSocket, String str, List list);

    String getSelectedProtocol(SSLSocket sslSocket);

    boolean isSupported();

    boolean matchesSocket(SSLSocket sslSocket);
}
