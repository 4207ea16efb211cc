/*
 * Sends broadcasts to TpLocalNotifReceiver and reads Robolectric's NotificationManager to check
 * what is posted: title, text, icon, channel and sound, plus a tap intent that opens
 * PelmeLixUnityActivity with the broadcast's extras. It also checks how icon and sound names
 * resolve from the broadcast, from the game's UnitySupport settings and from the defaults, and
 * when nothing is posted at all.
 */
package com.pelmelix.android;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalNotifTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void gameInTheBackground() {
        // The receiver posts only while the game is not active, and this flag is static, so each
        // test resets it to start in the background.
        PelmeLixUnityActivity.activityActive = false;
    }

    private List<Notification> broadcast(String origin, String title) {
        return broadcast(new Intent(app, TpLocalNotifReceiver.class)
                .putExtra("origin", origin).putExtra("title", title).putExtra("message", "Your crops are ready"));
    }

    private List<Notification> broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns every notification posted in this test so far, not only the latest one.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void broadcastPostsANotificationThatOpensTheGame() {
        List<Notification> posted = broadcast("tp_local", "Harvest");
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Harvest", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your crops are ready", notification.extras.getString(Notification.EXTRA_TEXT));
        // With no icon name in the broadcast, the receiver uses the same resource as
        // "tp_notif_icon".
        assertEquals(TpLocalNotifReceiver.getNotificationIconResId(app, "tp_notif_icon"), notification.getSmallIcon().getResId());
        assertEquals("default", notification.getChannelId());
        // The default channel's sound is the URI that the receiver resolves when no sound name is
        // given.
        assertEquals(TpLocalNotifReceiver.getNotificationSoundUri(app, null),
                ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("default").getSound());

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PelmeLixUnityActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("tp_local", open.getStringExtra("origin"));
        assertEquals("Harvest", open.getStringExtra("title"));
        assertEquals("Your crops are ready", open.getStringExtra("message"));
    }

    @Test
    public void eachNotificationOpensWithItsOwnExtrasAndHasAnIconEvenAnUnknownOne() {
        broadcast("tp_local", "Harvest");
        // Two broadcasts a second apart are expected to stay as two separate notifications.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        List<Notification> posted = broadcast(new Intent(app, TpLocalNotifReceiver.class).putExtra("origin", "tp_local")
                .putExtra("title", "Storm").putExtra("message", "Take cover").putExtra("TpNotifIconResouceName", "no_such_icon"));
        assertEquals(2, posted.size());
        for (Notification notification : posted) {
            assertNotNull(notification.getSmallIcon());
            // Each tap intent keeps its own title, so the second PendingIntent does not take over
            // the first one's extras.
            assertEquals(notification.extras.getString(Notification.EXTRA_TITLE),
                    shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("title"));
        }
    }

    @Test
    public void iconIsTheBroadcastsNameElseTheGamesElseTheDefault() {
        int defaultIcon = TpLocalNotifReceiver.getNotificationIconResId(app, null);
        assertTrue(defaultIcon != 0);
        UnitySupport.setNotificationsIconResourceName("no_such_icon");
        // An unknown game-wide name resolves to 0 when the broadcast gives no name, yet a name in
        // the broadcast wins over it.
        assertEquals(0, TpLocalNotifReceiver.getNotificationIconResId(app, null));
        assertEquals(defaultIcon, TpLocalNotifReceiver.getNotificationIconResId(app, "tp_notif_icon"));
        // UnitySupport's names are static, so they are reset here for later tests.
        UnitySupport.setNotificationsIconResourceName(null);
        UnitySupport.setNotificationsSoundResourceName("no_such_sound");
        // An unknown sound name gives resource id 0 at the end of the android.resource URI.
        assertEquals("android.resource://com.obbeno.TerraGenesis/0", TpLocalNotifReceiver.getNotificationSoundUri(app, null).toString());
        UnitySupport.setNotificationsSoundResourceName(null);
        assertTrue(!TpLocalNotifReceiver.getNotificationSoundUri(app, null).toString().endsWith("/0"));
    }

    @Test
    public void nothingIsPostedInTheForegroundForAnEmptyTitleOrAnotherOrigin() {
        // Each case on its own stops the post; the active flag is changed last so the first two
        // cases run in the background.
        assertTrue(broadcast("tp_local", "").isEmpty());
        assertTrue(broadcast("remote", "Harvest").isEmpty());
        PelmeLixUnityActivity.activityActive = true;
        assertTrue(broadcast("tp_local", "Harvest").isEmpty());
    }
}
