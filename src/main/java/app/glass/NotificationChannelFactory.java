/*
 * The channel factory the push service calls (API 26+); the same call as app.NotificationChannels.
 */
package app.glass;

import android.app.NotificationChannel;

import app.NotificationChannels;

public final class NotificationChannelFactory {
    private NotificationChannelFactory() {
    }

    public static NotificationChannel create(String id, String name, int importance) {
        return NotificationChannels.createChannel(id, name, importance);
    }
}
