/*
 * Stand-in for the AmneziaWG Tunnel: what the app hands the backend, giving the interface name and
 * hearing the backend's state changes.
 */
package org.amnezia.awg.backend;

public interface Tunnel {

    enum State {
        DOWN,
        UP
    }

    String getName();

    void onStateChange(State newState);
}
