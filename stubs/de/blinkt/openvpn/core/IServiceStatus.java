/*
 * Stand-in for the OpenVPN engine's status service interface (a Binder interface): clients register
 * callbacks for state, log and byte-count updates. Client and service share one process here, so
 * asInterface hands back the service's own Binder object.
 */
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IServiceStatus extends IInterface {

    void registerStatusCallback(IStatusCallbacks callbacks) throws RemoteException;

    abstract class Stub extends Binder implements IServiceStatus {
        private static final String DESCRIPTOR = "de.blinkt.openvpn.core.IServiceStatus";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IServiceStatus asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IServiceStatus ? (IServiceStatus) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
