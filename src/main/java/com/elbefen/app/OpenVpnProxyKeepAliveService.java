/*
 * A bindable service whose only behaviour is returning one plain Binder; it has no start handling
 * or work of its own.
 */
package com.elbefen.app;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class OpenVpnProxyKeepAliveService extends Service {

    public final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
