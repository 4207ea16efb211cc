/*
 * Holds the game bridge's static state: the name of the game object that receives messages, and
 * two notification resource names that the game sets. Until setSdkObjectName runs, the name is
 * null, and messages still go out addressed to null. A deep link that arrived earlier waits in
 * TpPersistedData and is sent once the name is set.
 */
package com.pelmelix.android;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's side of the game bridge: messages go to the game's SDK object, whose name the game
 * sets when that object comes up.
 */
public class UnitySupport {

    private static final String TAG = UnitySupport.class.getSimpleName();
    static final String PENDING_LAUNCH_DATA = "pendingLaunchData";

    private static String sdkObjectName = null;
    private static String notificationsIconResourceName = null;
    private static String notificationsSoundResourceName = null;

    public static void sendUnityMessage(String method, String message) {
        UnityPlayer.UnitySendMessage(sdkObjectName, method, message);
    }

    /**
     * Called by the game once its SDK object is up; a deep link persisted before then, as
     * "link|source", is handled now and cleared.
     */
    public static void setSdkObjectName(String name) {
        sdkObjectName = name;
        PelmeLixUnityActivity activity = PelmeLixUnityActivity.getActivity();
        String pending = TpPersistedData.getPersistedString(activity, PENDING_LAUNCH_DATA);
        if (pending != null) {
            // The link is cleared before it is sent, so a second call finds nothing and the link
            // goes out only once.
            TpPersistedData.setPersistedString(activity, PENDING_LAUNCH_DATA, null);
            int separator = pending.lastIndexOf('|');
            handleDeepLink(pending.substring(0, separator), pending.substring(separator + 1));
        }
    }

    public static boolean getSdkObjectReady() {
        return sdkObjectName != null;
    }

    public static void handleDeepLink(String link, String source) {
        JSONObject json = new JSONObject();
        try {
            json.put("link", link);
            json.put("source", source);
        } catch (JSONException e) {
            Log.w(TAG, "Failed building deep link message", e);
        }
        sendUnityMessage("OnDeepLink", json.toString());
    }

    public static String getNotificationsIconResourceName() {
        return notificationsIconResourceName;
    }

    public static void setNotificationsIconResourceName(String name) {
        notificationsIconResourceName = name;
    }

    public static String getNotificationsSoundResourceName() {
        return notificationsSoundResourceName;
    }

    public static void setNotificationsSoundResourceName(String name) {
        notificationsSoundResourceName = name;
    }
}
