/*
 * Default handlers for a rewarded video's load and playback events, each of which only writes a
 * debug log line; a subclass overrides the events it acts on and keeps the logging for the rest.
 */
package com.google.ads.mediation.tapjoy.rtb;

import android.util.Log;

import com.tapjoy.TJPlacementVideoListener;

/**
 * Load and playback events of TapjoyVideoAd; it is also the placement's video listener.
 */
public abstract class TapjoyVideoAdListener implements TJPlacementVideoListener {
    private static final String TAG = "TapjoySDK VideoAdListener";

    public void onRewardedVideoInitialized() {
        Log.d(TAG, "rewarded video initialized");
    }

    public void onRewardedVideoInitializationFailed(TapjoyErrorCode error) {
        // The reason is logged by its enum name, such as NO_FILL.
        Log.d(TAG, "rewarded video initialization failed: " + error);
    }

    public void onAdFullScreen() {
        Log.d(TAG, "ad full screen");
    }

    public void onAdClosed() {
        Log.d(TAG, "ad closed");
    }
}
