/*
 * Stand-in for the OpenVPN engine's status callback interface (a Binder interface): what a client
 * implements to hear log lines, state changes and byte counts from the status service.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IStatusCallbacks extends IInterface {

    void newLogItem(LogItem item) throws RemoteException;

    void updateStateString(String state, String msg, int resId, ConnectionStatus level, Intent intent)
            throws RemoteException;

    void updateByteCount(long inBytes, long outBytes) throws RemoteException;

    void connectedVPN(String uuid) throws RemoteException;

    abstract class Stub extends Binder implements IStatusCallbacks {
        private static final String DESCRIPTOR = "de.blinkt.openvpn.core.IStatusCallbacks";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
