/*
 * Stand-in for the OpenVPN engine's Connection: one server entry of a profile (host, port and
 * transport), as read from a "remote" line of the config.
 */
package de.blinkt.openvpn.core;

public class Connection {

    public String mServerName;
    public String mServerPort;
    public boolean mUseUdp;

    Connection(String serverName, String serverPort, boolean useUdp) {
        mServerName = serverName;
        mServerPort = serverPort;
        mUseUdp = useUdp;
    }
}
