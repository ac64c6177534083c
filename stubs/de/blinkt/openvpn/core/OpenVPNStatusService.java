/*
 * Stand-in for the OpenVPN engine's status service: a bound service whose Binder lets clients
 * register for the engine's state, log and byte-count updates (see VpnStatus).
 */
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OpenVPNStatusService extends Service {

    private final IServiceStatus.Stub binder = new IServiceStatus.Stub() {
        @Override
        public void registerStatusCallback(IStatusCallbacks callbacks) {
            VpnStatus.addStatusListener(callbacks);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
