/*
 * Makes the notification channels the services post to (API 26+). NotificationChannelFactory.create
 * elsewhere in the code is this same call.
 */
package app;

import android.app.NotificationChannel;

public final class NotificationChannels {
    private NotificationChannels() {
    }

    public static NotificationChannel createChannel(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
