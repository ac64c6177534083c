/*
 * The small icon the push notifications use: the same monochrome drawable as the VPN status notification.
 */
package app.glass;

import app.R;

public final class NotificationColors {
    private NotificationColors() {
    }

    public static final int SMALL_ICON = R.drawable.ic_notification;
}
