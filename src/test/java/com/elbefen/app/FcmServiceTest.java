/*
 * Push messages under Robolectric: an update push and an inbox push each post their notification on
 * their own channel, and a tap opens NativeActivity on the deep link (elbefen://update,
 * elbefen://inbox); a push of another type posts nothing.
 */
package com.elbefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * push builds a RemoteMessage from alternating key and value strings, and assertOpens checks where
 * a notification's tap leads. The single test sends every push to one service instance and reads
 * the results back from the NotificationManager shadow. Counts therefore add up across the steps,
 * and their order matters: first the unknown type while the count is still 0, then update (id
 * 7302), then inbox (id 7303), then a second inbox that reuses 7303.
 */
@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {

    private static RemoteMessage push(String... keyValues) {
        Bundle data = new Bundle();
        // Arguments are read in pairs, so an odd count reads past the end of the array and throws.
        for (int i = 0; i < keyValues.length; i += 2) data.putString(keyValues[i], keyValues[i + 1]);
        return new RemoteMessage(data);
    }

    private static void assertOpens(Notification n, String uri) {
        // getSavedIntent returns the Intent the PendingIntent was built from, so the action, URI
        // and target can be checked without sending it.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(uri, tap.getDataString());
        assertEquals(NativeActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void eachPushKindPostsItsNotificationWithItsDeepLink() {
        // create() runs onCreate first, as the system would before it delivers a message.
        FcmService service = Robolectric.buildService(FcmService.class).create().get();
        NotificationManager nm = ApplicationProvider.getApplicationContext().getSystemService(NotificationManager.class);

        service.onMessageReceived(push("type", "something_else", "title", "Hi"));
        // Checked before anything else is posted, so the later count of 2 holds only the update
        // and inbox notifications.
        assertEquals(0, shadowOf(nm).size());

        service.onMessageReceived(push("type", "update_available", "version", "2.1"));
        Notification update = shadowOf(nm).getNotification(7302);
        assertNotNull(update);
        assertEquals("metrix_update_push", update.getChannelId());
        // The channel is looked up on the manager itself, so posting must also have created it.
        assertNotNull(nm.getNotificationChannel("metrix_update_push"));
        assertEquals("Update Available", update.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(update.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(" 2.1 is ready"));
        assertOpens(update, "elbefen://update");

        service.onMessageReceived(push("type", "inbox_announcement", "title", "Servers added"));
        Notification inbox = shadowOf(nm).getNotification(7303);
        assertEquals("metrix_inbox_push", inbox.getChannelId());
        assertEquals("Servers added", inbox.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertOpens(inbox, "elbefen://inbox");
        assertEquals(2, shadowOf(nm).size()); // both kinds visible at once

        // A later inbox push replaces the earlier one; an empty title falls back.
        service.onMessageReceived(push("type", "inbox_announcement", "title", ""));
        // The count stays 2 because the new notification reuses id 7303 and replaces the old one.
        assertEquals(2, shadowOf(nm).size());
        assertEquals("New message", shadowOf(nm).getNotification(7303).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
