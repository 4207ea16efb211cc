/*
 * Bridges the Unity player activity to Android services. On creation it sets up the messaging SDK,
 * starts an advertising-id lookup on a background thread, requests a push token asynchronously,
 * and routes the launching intent to Unity. Later intents take the same route through
 * handleActivityIntent. That method sends push extras as an "OnPushOpened" message, and sends deep
 * links either straight to UnitySupport or into persisted storage until the Unity side is ready.
 * The static activity reference and the activityActive flag let static callers and the
 * notification receiver see the running instance and whether it is in the foreground.
 */
package com.pelmelix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.leanplum.Leanplum;
import com.leanplum.callbacks.EmbeddedHTMLUrlCallback;
import com.leanplum.callbacks.MessageClosedCallback;
import com.leanplum.callbacks.MessageDisplayedCallback;
import com.leanplum.messagetemplates.MessageTemplates;
import com.leanplum.models.MessageArchiveData;
import com.unity3d.player.UnityPlayerActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PelmeLixUnityActivity extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Set at the end of onCreate, so while the first intent is handled it still holds null or the
     * earlier instance.
     */
    public static PelmeLixUnityActivity activity = null;
    /**
     * Written from the executor thread in retrieveGoogleAdId and read from other threads, hence
     * volatile; it stays null until the lookup succeeds.
     */
    private volatile String googleAdId;
    /**
     * Static and filled in by the completion listener, so it stays null until the token request
     * succeeds.
     */
    private static String firebaseMessagingToken;

    private static final String TAG = PelmeLixUnityActivity.class.getSimpleName();

    private static final String EMBEDDED_URL_PREFIX = "openurl://";
    private static Executor exec;
    private static Gson gson = new Gson();

    /**
     * True from onCreate or onResume until onPause or onDestroy; TpLocalNotifReceiver reads it to
     * skip local notifications while the game is in the foreground.
     */
    public static boolean activityActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Leanplum.setApplicationContext(this);
        retrieveGoogleAdId(this);
        fetchFirebaseMessagingToken();
        MessageTemplates.register(getApplicationContext());
        TpInboxWrapper.getLeanplumInbox();
        handleActivityIntent(getIntent());

        activity = this;
        activityActive = true;
    }

    @Override
    protected void onResume() {
        activityActive = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        activityActive = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        activityActive = false;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        handleActivityIntent(intent);
    }

    public static PelmeLixUnityActivity getActivity() {
        return activity;
    }

    public String getGoogleAdId() {
        return googleAdId;
    }
    public String getFirebaseMessagingToken() { return firebaseMessagingToken; }

    public static void subscribeToAppMessages(final LeanplumMessageCallback callback) {
        Leanplum.setEmbeddedURLHandler(new EmbeddedHTMLUrlCallback() {
            @Override
            public boolean onEmbeddedUrl(Context context, String url) {
                if (url.startsWith(EMBEDDED_URL_PREFIX)) {
                    try {
                        String decodedUrl = URLDecoder.decode(url.substring(EMBEDDED_URL_PREFIX.length()), "UTF-8");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(decodedUrl));
                        getActivity().startActivity(intent);
                        return true;
                    } catch (UnsupportedEncodingException e) {
                        Log.e(TAG, "Failed to decode Embedded Url: " + url + " with Exception: " + e);
                        return false;
                    }
                }
                return false;
            }
        });

        Leanplum.addMessageDisplayedHandler(new MessageDisplayedCallback() {
            @Override
            public void messageDisplayed(MessageArchiveData messageData) {
                String messageId = messageData.messageID != null ? messageData.messageID : "";
                String messageBody = messageData.messageBody != null ? messageData.messageBody : "";
                String recipientUserId = messageData.recipientUserID != null ? messageData.recipientUserID : "";
                // A missing delivery time falls back to the current time, and the value is then
                // cut from milliseconds to whole seconds, e.g. 1700000123456 becomes 1700000123.
                long deliveryDateTime = messageData.deliveryDateTime != null ? messageData.deliveryDateTime.getTime() : System.currentTimeMillis();
                deliveryDateTime = deliveryDateTime / 1000;
                callback.onMessageReceived(messageId, messageBody, recipientUserId, deliveryDateTime);
            }
        });

        Leanplum.addMessageClosedHandler(new MessageClosedCallback() {
            @Override
            public void messageClosed() {
                UnitySupport.sendUnityMessage("MessageClosed", "");
            }
        });
    }

    /**
     * Decides whether the intent is a push open or a deep link, and counts a link as "direct" when
     * marker substrings appear in the data URI or in the market_referrer extra.
     */
    private void handleActivityIntent(Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            Uri intentData = intent.getData();

            //*** push ***
            Log.d("HandleActivityIntent", "handleActivityIntent");

            // Adjust links count as direct
            Boolean isdirect = false;
            if (intentData != null)
            {
                if (intentData.toString().contains("adj.st"))
                {
                    isdirect = true;
                }

                if (intentData.toString().contains("adjust_t"))
                {
                    isdirect = true;
                }
            }

            if (bundle != null) {
                Log.d("HandleActivityIntent", "...has a bundle");

                if (bundle.get("market_referrer") != null)
                {
                    if (bundle.get("market_referrer").toString().contains("adjust_reftag"))
                        isdirect = true;
                }

                // Forward the extras to Unity as a push notification unless they carry a profile or are direct
                if (!bundle.containsKey("profile") && isdirect == false) {
                    JSONObject jsonObject = new JSONObject();
                    // Every non-null extra is stored in its string form, so numbers and nested
                    // values reach Unity as text.
                    for (String key : bundle.keySet()) {
                        if (bundle.get(key) != null) {
                            jsonObject.put(key, bundle.get(key).toString());
                        }
                    }

                    Log.d("HandleActivityIntent", "...is a push notification, sendUnityMessage");
                    UnitySupport.sendUnityMessage("OnPushOpened", jsonObject.toString());
                }
            }

            //*** deep link ***
            if (intentData != null) {
                Log.d("HandleActivityIntent", "...has intentData");
                String data = intentData.toString();
                // The source tag tells Unity whether the link matched a marker ("direct") or not
                // ("internal").
                String source = isdirect ? "direct" : "internal";
                if (UnitySupport.getSdkObjectReady()) {
                    Log.d("HandleActivityIntent", "sdkObject is ready, handleDeepLink");
                    UnitySupport.handleDeepLink(data, source);
                } else // handle it once unity side comes up
                {
                    Log.d("HandleActivityIntent", "sdkobject not ready, setPersistedString");
                    TpPersistedData.setPersistedString(this, UnitySupport.PENDING_LAUNCH_DATA, data + "|" + source);
                }
            }
        } catch (Exception e) {
            // Any exception here, such as a JSONException from put, is only logged, so a malformed
            // intent does not abort onCreate or onNewIntent.
            Log.w(TAG, "Failed building intent forwarding");
        }
    }

    private void retrieveGoogleAdId(final Activity activity) {
        // The executor is static and built once, so repeated onCreate calls queue their lookups on
        // the same single thread, whose handler logs uncaught errors.
        if (exec == null) {
            exec = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thr = new Thread(r);
                    thr.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                        @Override
                        public void uncaughtException(Thread t, Throwable e) {
                            Log.e(getClass().getName(), e.getMessage());
                        }
                    });
                    return thr;
                }
            });
        }

        exec.execute(new Runnable() {
            @Override
            public void run() {
                // Check if the GooglePlayServices is available
                try {
                    Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient", false, getClass().getClassLoader());
                } catch (ClassNotFoundException e) {
                    Log.e(getClass().getName(), "GAID retrieval failed, GPGS not available");
                }
                try {
                    // getAdvertisingIdInfo blocks and must not run on the main thread, which is
                    // why the lookup runs on the executor; any failure leaves googleAdId
                    // unchanged.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    googleAdId = adInfo.getId();
                    Log.d(getClass().getName(), "GAID retrieved: " + googleAdId);
                } catch (Throwable t) {
                    Log.e(getClass().getName(), "GAID retrieval failed: " + t.getMessage());
                }
            }
        });
    }

    private  void fetchFirebaseMessagingToken() {
        try {
            // getInstance throws when Firebase has not been initialised, which the outer catch
            // logs; the token itself arrives later on the listener.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    firebaseMessagingToken = task.getResult();
                    Log.i(TAG, "Succesfully Fetched Firebase Messaging Token");
                }
            });
        } catch(Exception ex) {
            Log.w(TAG, "Firebase not yet initialised", ex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 999 is reported to Unity; every other code goes to the superclass.
        if (requestCode != 999) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // PermissionsResult callback into Unity
        Log.d(getClass().getName(), "Permission request result callback...");
        StringBuilder sb = new StringBuilder();
        // index keeps grantResults aligned with permissions, so each entry pairs a name with its
        // own status.
        int index=0;
        for (String permission : permissions) {
            // Entries are JSON objects joined by "|", e.g. two permissions give
            // {"Permission":"A","RawStatus":0}|{"Permission":"B","RawStatus":-1}, where 0 means
            // granted and -1 denied.
            if (sb.length() > 0) sb.append("|");
            JSONObject result = new JSONObject();
            try {
                result.put("Permission", permission);
                result.put("RawStatus", grantResults[index]);
                sb.append(result.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            index++;
        }
        UnitySupport.sendUnityMessage(
                "TPAndroidPermissionCallback",
                sb.toString());
    }

    /**
     * Called from Unity; the link opens only while an activity exists and is not finishing, and is
     * silently dropped otherwise.
     */
    public static void openURLFromUnity(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PelmeLixUnityActivity activity = getActivity();
        if(activity != null && !activity.isFinishing()) {
            activity.startActivity(intent);
            Log.e("Link From Unity", "Link Url: " + url);
        }
    }
}
