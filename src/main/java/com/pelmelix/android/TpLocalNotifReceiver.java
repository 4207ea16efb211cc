/*
 * Turns "tp_local" broadcasts into system notifications while the game activity is not in the
 * foreground. Title and message come from the broadcast extras, and the two static helpers look up
 * the icon and sound by resource name. Tapping the notification reopens the app's launcher
 * activity with the original extras copied over. On Android 8.0 and later every notification goes
 * through a single "default" channel, created on first use.
 */
package com.pelmelix.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class TpLocalNotifReceiver extends BroadcastReceiver {

    private static final String TAG = TpLocalNotifReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle intentBundle = intent.getExtras();
        if (intentBundle == null) {
            return;
        }

        String origin = intentBundle.getString("origin");
        // Broadcasts without an "origin" of "tp_local" are ignored.
        if (origin != null && origin.equals("tp_local")) {
            String title = intentBundle.getString("title");
            String message = intentBundle.getString("message");

            // Nothing is shown while PelmeLixUnityActivity is in the foreground, or when title or
            // message is missing or empty.
            if (PelmeLixUnityActivity.activityActive || title == null || title.isEmpty() || message == null || message.isEmpty()) {
                return;
            }

            // Otherwise, build and show a notification for the local messages

            try {
                int iconResourceId = getNotificationIconResId(context, intentBundle.getString("TpNotifIconResouceName"));
                Uri soundUri = getNotificationSoundUri(context, intentBundle.getString("TpNotifSoundResouceName"));

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                String packageName = context.getPackageName();
                // The launcher activity's class name is resolved by reflection, so the
                // notification opens whichever activity the manifest marks as launcher.
                String main = context.getPackageManager().getLaunchIntentForPackage(packageName)
                                     .getComponent().getClassName();
                Intent intentToOpenApp = new Intent(context, Class.forName(main));
                intentToOpenApp.putExtra("origin", intentBundle.getString("origin"));
                intentToOpenApp.putExtra("title", intentBundle.getString("title"));
                intentToOpenApp.putExtra("message", intentBundle.getString("message"));
                // getInt yields 0 when the broadcast carried no schedule_delay.
                intentToOpenApp.putExtra("schedule_delay", intentBundle.getInt("schedule_delay"));

                // The current time, truncated to int, serves as request code so that pending
                // intents made at different moments stay distinct and keep their own extras;
                // FLAG_IMMUTABLE is required from API 31.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intentToOpenApp, PendingIntent.FLAG_IMMUTABLE);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
                builder.setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(pendingIntent);
                builder.setAutoCancel(true);
                // getIdentifier returns 0 for an unknown name; the system's default app icon stands
                // in then, as a notification needs one.
                if (iconResourceId != 0) {
                    builder.setSmallIcon(iconResourceId);
                } else {
                    builder.setSmallIcon(android.R.drawable.sym_def_app_icon);
                }
                if (soundUri != null) {
                    builder.setSound(soundUri);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Only create one channel for all notifications
                    if (notificationManager.getNotificationChannel("default") == null) {
                        NotificationChannel channel = new NotificationChannel("default", "Default", NotificationManager.IMPORTANCE_HIGH);
                        // From API 26 the channel's sound plays, not the builder's.
                        channel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                        notificationManager.createNotificationChannel(channel);
                    }
                    builder.setChannelId("default");
                }
                builder.setGroup(packageName + "_notifs");

                Notification notification = builder.build();
                // A time-based id makes each notification a new entry rather than replacing the
                // previous one.
                notificationManager.notify((int) System.currentTimeMillis(), notification);

            } // Class.forName can throw exception
            catch(ClassNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG, "TpLocalNotifReceiver failed to create notification: " + e.getMessage());
            }
        }
    }

    /**
     * The name comes from the argument, else from UnitySupport, else "tp_notif_icon", and is
     * looked up among the app's drawables.
     */
    public static int getNotificationIconResId(Context context, String iconName) {
        if(iconName == null) {
            if(UnitySupport.getNotificationsIconResourceName() != null) {
                iconName = UnitySupport.getNotificationsIconResourceName();
            } else {
                iconName = "tp_notif_icon";
            }
        }
        return context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
    }

    public static Uri getNotificationSoundUri(Context context, String soundName) {
        if(soundName == null) {
            if(UnitySupport.getNotificationsSoundResourceName() != null) {
                soundName = UnitySupport.getNotificationsSoundResourceName();
            } else {
                soundName = "tp_notif_sound";
            }
        }
        int soundResourceId = context.getResources().
            getIdentifier(soundName, "raw", context.getPackageName());
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResourceId);
    }
}
