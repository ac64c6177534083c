/*
 * Kotlin-only names joined to the VPN side's stores: TrafficSample is TrafficTotals; ConfigStore
 * and ProfileStore (NativeVpnBridge) are the one selected-server store (common.ServerStore);
 * DeviceInfo describes this device for NativeVpnBridge.getDeviceInfo.
 */
package app.glass

import android.content.Context
import android.os.Build

typealias TrafficSample = TrafficTotals

object ConfigStore {
    fun load(ctx: Context): String? = common.ServerStore.getServer(ctx)
    fun store(ctx: Context, s: String) = common.ServerStore.saveServer(ctx, s)
    fun clear(ctx: Context) = common.ServerStore.saveServer(ctx, null)
}

object ProfileStore {
    fun selected(ctx: Context): String? = common.ServerStore.getServer(ctx)
    fun save(ctx: Context, p: String) = common.ServerStore.saveServer(ctx, p)
}

object DeviceInfo {
    fun describe(ctx: Context): String = "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}"
}
