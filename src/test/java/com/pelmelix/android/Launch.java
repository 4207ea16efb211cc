/*
 * Runs the app by hand rather than checking it. Each test starts one entry point with values taken
 * from system properties and prints what results. withExtras feeds the same pairs to both the
 * launcher run and the notification run.
 */
package com.pelmelix.android;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.ads.mediation.tapjoy.rtb.MobileAdsSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (README): the launcher activity through its launch intent, with
 * -Duri=... and -Dextras=key=value,... if given; a broadcast to TpLocalNotifReceiver with those
 * extras; and a rewarded ad for -Dplacement=... and -DbidResponse=..., with the app's activity as
 * the context.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent withExtras(Intent intent) {
        // With no extras property, split yields one empty string, which has no '=' and is skipped.
        // The limit of 2 keeps any later '=' in the value, so "a=b=c" gives key a with value
        // "b=c".
        for (String extra : System.getProperty("extras", "").split(",")) {
            String[] pair = extra.split("=", 2);
            if (pair.length == 2) {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        return intent;
    }

    @Test
    public void app() throws Exception {
        Intent intent = withExtras(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String uri = System.getProperty("uri", "");
        if (!uri.isEmpty()) {
            intent.setData(Uri.parse(uri));
        }
        PelmeLixUnityActivity activity = Robolectric.buildActivity(PelmeLixUnityActivity.class, intent).setup().get();
        Thread.sleep(1000); // the advertising id lookup runs on its worker thread
        System.out.println("Device info: " + NativeAppInfo.getCompleteDeviceInfo(activity));
    }

    @Test
    public void localNotification() {
        app.sendBroadcast(withExtras(new Intent(app, TpLocalNotifReceiver.class)));
        // Idling delivers the broadcast, so the receiver has posted before the notifications are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // The saved intent is the one wrapped in the PendingIntent, carrying the extras that a
            // tap would deliver.
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            System.out.println("Posted on channel " + notification.getChannelId() + ": "
                    + notification.extras.getString(Notification.EXTRA_TITLE) + " / "
                    + notification.extras.getString(Notification.EXTRA_TEXT) + "; tapping opens "
                    + open.getComponent().getClassName() + " with " + open.getExtras());
        }
    }

    @Test
    public void rewardedAd() throws Exception {
        // Built without the launch intent, since only the ad's context matters here.
        PelmeLixUnityActivity activity = Robolectric.buildActivity(PelmeLixUnityActivity.class).setup().get();
        MobileAdsSdk sdk = new MobileAdsSdk();
        sdk.load(activity, System.getProperty("placement"), System.getProperty("bidResponse"));
        // ad stays null after onFailure, so show is skipped and the printed events hold only the
        // failure.
        if (sdk.ad != null) {
            sdk.show(activity);
        }
        System.out.println("The Mobile Ads SDK received: " + sdk.events);
    }
}
