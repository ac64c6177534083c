/*
 * Test rule for activity tests: Robolectric does not run bound services, so it is given the OpenVPN
 * status service's binder to hand to bindService, as a device would (OpenVpnPlugin binds it when
 * NativeActivity attaches the engines). Use it before the activity rule (order = 0).
 */
package com.elbefen.app

import android.app.Application
import android.content.ComponentName
import de.blinkt.openvpn.core.OpenVPNStatusService
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class EngineHost : ExternalResource() {
    override fun before() {
        val app: Application = RuntimeEnvironment.getApplication()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, OpenVPNStatusService::class.java), OpenVPNStatusService().onBind(null))
    }
}
