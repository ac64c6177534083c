/*
 * Status notifications for tunnel changes the connection monitor notices by itself: the tunnel came up,
 * or it dropped without the user asking (with the kill switch's state in the text).
 */
package app.glass

import android.app.NotificationManager
import android.content.Context
import app.NotificationBuilders
import app.NotificationChannels
import app.R

object Notifications {
    private const val CHANNEL = "metrix_vpn_status"
    private const val STATUS_ID = 7304

    fun notifyConnected(ctx: Context) = post(ctx, "VPN connected", "Your traffic is protected.")

    fun notifyDisconnected(ctx: Context, killSwitch: Boolean) = post(
        ctx, "VPN disconnected",
        if (killSwitch) "Kill switch is blocking traffic until the VPN is back." else "Your traffic is no longer protected."
    )

    private fun post(ctx: Context, title: String, text: String) {
        val nm = ctx.getSystemService(NotificationManager::class.java) ?: return
        nm.createNotificationChannel(NotificationChannels.createChannel(CHANNEL, "VPN Status", NotificationManager.IMPORTANCE_LOW))
        val n = NotificationBuilders.create(ctx, CHANNEL)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .build()
        nm.notify(STATUS_ID, n)
    }
}
