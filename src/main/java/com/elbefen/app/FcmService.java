/*
 * Handles Firebase Cloud Messaging data messages and token refreshes. Each message is dispatched
 * on its type field to one of two notification builders, and each new registration token is
 * forwarded to AccountApi. Both builders follow the same steps: ensure a channel on Android 8 and
 * later, build a pending intent that opens NativeActivity with a deep-link URI, then post under a
 * fixed id. Because the id is fixed, a later push of the same kind replaces the earlier
 * notification instead of stacking.
 */
package com.elbefen.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.glass.NotificationChannelFactory;
import app.glass.NotificationColors;

public class FcmService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> data = remoteMessage.getData();
        // Only the data payload is read; a missing or unknown type value is ignored without any
        // notification.
        if (data == null) return;

        String type = data.get("type");
        if ("update_available".equals(type)) {
            showUpdateNotification(data.get("version"));
        } else if ("inbox_announcement".equals(type)) {
            showInboxNotification(data.get("title"));
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Runs on every token rotation so the backend keeps an up-to-date token for this install.
        AccountApi.registerFcmToken(getApplicationContext(), token);
    }

    public final void showUpdateNotification(String version) {
        NotificationManager nm = getSystemService(NotificationManager.class);
        String channelId = "metrix_update_push";

        // Channels exist only from API 26. Re-creating a channel with an existing id does not
        // duplicate it, so this runs on every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null) {
            NotificationChannel channel = NotificationChannelFactory.create(channelId, "App Updates", NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(channel);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("elbefen://update"), this, NativeActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings an existing NativeActivity forward to receive the new
        // URI rather than stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request codes are 0 here and 1 for the inbox intent, which keeps the two pending
        // intents distinct. UPDATE_CURRENT refreshes an existing matching one.
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // A missing version key yields the generic wording; a version of "2.1" gives a body naming
        // 2.1 as ready.
        String body = version != null
                ? "Astrix VPN " + version + " is ready — tap to update."
                : "A new version of Astrix VPN is ready — tap to update.";

        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setContentTitle("Update Available")
                .setContentText(body)
                .setSmallIcon(NotificationColors.SMALL_ICON)
                .setColor(0xFFF16C1A)
                .setAutoCancel(true)
                .setContentIntent(pi)
                .build();

        // Skipped silently when the NotificationManager is unavailable.
        if (nm != null) nm.notify(7302, notification);
    }

    public final void showInboxNotification(String title) {
        NotificationManager nm = getSystemService(NotificationManager.class);
        String channelId = "metrix_inbox_push";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null) {
            NotificationChannel channel = NotificationChannelFactory.create(channelId, "Inbox", NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(channel);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("elbefen://inbox"), this, NativeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, 1, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Both a null and an empty title fall back to "New message".
        String heading = title != null && !title.isEmpty() ? title : "New message";

        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(heading)
                .setContentText("See details in the app")
                .setSmallIcon(NotificationColors.SMALL_ICON)
                .setColor(0xFFF16C1A)
                .setAutoCancel(true)
                .setContentIntent(pi)
                .build();

        // Uses a different id from the update notification, so both can be visible at once.
        if (nm != null) nm.notify(7303, notification);
    }
}
