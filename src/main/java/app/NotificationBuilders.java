/*
 * A notification builder on a channel (API 26+).
 */
package app;

import android.app.Notification;
import android.content.Context;

public final class NotificationBuilders {
    private NotificationBuilders() {
    }

    public static Notification.Builder create(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
