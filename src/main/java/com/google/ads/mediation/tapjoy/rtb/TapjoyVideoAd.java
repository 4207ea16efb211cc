package com.google.ads.mediation.tapjoy.rtb;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstraction layer over the Tapjoy rewarded video placement for use in the custom event class.
 */
public class TapjoyVideoAd {
    private static final String TAG = "TapjoySDK VideoAd";
    private static final String PLACEMENT_NAME_SERVER_PARAMETER_KEY = "placementName";
    private static final String MEDIATION_AGENT = "admob";
    static final String TAPJOY_INTERNAL_ADAPTER_VERSION = "2.0.0";
    /**
     * The single listener for all load and playback events. Each initialize replaces it, so only
     * the latest caller is notified.
     */
    private static TapjoyVideoAdListener listener;

    private TapjoyVideoAd() {}

    /**
     * True from onContentReady until dismissal or destroy. While true, initialize returns early
     * and no new content is requested.
     */
    private static boolean isInitialized = false;

    private static String videoPlacementName = null;
    private static TJPlacement videoPlacement;
    /**
     * Prevents a second requestContent while one is pending. Every request outcome clears it.
     */
    private static boolean videoPlacementIsRequesting = false;
    /**
     * Held weakly so this static class does not keep the Activity alive.
     */
    private static WeakReference<Activity> weakActivity;

    private static String bidResponse;

    /**
     * Placement callbacks are reposted here so flag changes and listener calls happen on the main
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void setListener(TapjoyVideoAdListener aListener) {
        listener = aListener;
    }

    /**
     * When already initialized, the ad in hand stays with its caller and the new listener is told
     * that there is no fill. A null configuration or listener returns with no callback at all.
     */
    public static void initialize(MediationAdConfiguration configuration, TapjoyVideoAdListener aListener) {
        if (isInitialized) {
            Log.d(TAG, "is already initialized.");
            if (aListener != null) {
                aListener.onRewardedVideoInitializationFailed(TapjoyErrorCode.NO_FILL);
            }
            return;
        }

        if (configuration == null || aListener == null) {
            return;
        }

        // The listener must be set before checkParams, which reports failure through it.
        setListener(aListener);
        setCurrentActivity((Activity) configuration.getContext());
        setAdConfiguration(configuration);

        if (!checkParams(configuration)) {
            return;
        }

        loadAds();
    }

    /**
     * 접속 과정에 필요한 정보가 모두 있는지 확인한다.
     *
     * @param configuration 광고 설정
     * @return 정상 = true  에러 = false
     */
    private static boolean checkParams(MediationAdConfiguration configuration) {
        boolean result = true;

        if(configuration.getServerParameters().getString(PLACEMENT_NAME_SERVER_PARAMETER_KEY) != null) {
            videoPlacementName = configuration.getServerParameters().getString(PLACEMENT_NAME_SERVER_PARAMETER_KEY);

        } else {
            result = false;
            Log.e(TAG, "failed to initialize. placement name can't be null");
            listener.onRewardedVideoInitializationFailed(TapjoyErrorCode.BAD_REQUEST);
        }

        return result;
    }

    public static void setCurrentActivity(Activity activity) {
        weakActivity = new WeakReference<>(activity);
    }

    private static void setAdConfiguration(MediationAdConfiguration configuration) {
        if(configuration != null) {
            // Parsed later as JSON to build the auction data.
            bidResponse = configuration.getBidResponse();
            videoPlacementName = configuration.getServerParameters().getString(PLACEMENT_NAME_SERVER_PARAMETER_KEY);
        }
    }

    /**
     * Load ads.
     */
    private static void loadAds() {
        Log.i(TAG, "Load ad for Tapjoy-AdMob adapter");

        // Loading Video
        createVideoPlacementAndRequestContent();
    }

    /**
     * Create video placement and request content to Tapjoy.
     */
    private static void createVideoPlacementAndRequestContent() {
        Log.i(TAG, "Creating video placement for AdMob adapter");
        // Each call creates a new placement and replaces the previous one, except while a request is
        // pending: that placement stays, and its events go to the latest listener.
        if (videoPlacementIsRequesting) {
            videoPlacement.setVideoListener(listener);
            return;
        }
        videoPlacement = Tapjoy.getPlacement(videoPlacementName, new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement placement) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A successful request with no content is reported as no fill. With
                        // content, completion is left to onContentReady.
                        if (!videoPlacement.isContentAvailable()) {
                            videoPlacementIsRequesting = false;
                            listener.onRewardedVideoInitializationFailed(TapjoyErrorCode.NO_FILL);
                        }
                    }
                });
            }

            @Override
            public void onRequestFailure(TJPlacement placement, TJError error) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoPlacementIsRequesting = false;
                        listener.onRewardedVideoInitializationFailed(TapjoyErrorCode.BAD_REQUEST);
                    }
                });
            }

            // When content is ready to show, mark the SDK as initialized and inform the listener.
            @Override
            public void onContentReady(final TJPlacement placement) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set before notifying, so the listener's fetch sees the ad as available.
                        isInitialized = true;
                        videoPlacementIsRequesting = false;
                        listener.onRewardedVideoInitialized();
                    }
                });
            }

            @Override
            public void onContentShow(TJPlacement placement) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Inform the listener that the ad is now shown full screen.
                        if(listener != null) {
                            listener.onAdFullScreen();
                        }
                    }
                });
            }

            @Override
            public void onContentDismiss(TJPlacement placement) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null) {
                            listener.onAdClosed();
                        }

                        // Dismissal ends this ad, so the next show needs a new load.
                        isInitialized = false;
                    }
                });
            }

            @Override
            public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
            }

            @Override
            public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
            }
        });

        // Set the AdMob Mediation Agent and Tapjoy-AdMob adapter version String.
        videoPlacement.setMediationName(MEDIATION_AGENT);
        videoPlacement.setAdapterVersion(TAPJOY_INTERNAL_ADAPTER_VERSION);

        // Pass the auction data from the bid response with the content request.
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            // Only the "id" and "ext_data" fields are forwarded. If the response is not JSON or
            // lacks either field, nothing is put and an empty map is still set.
            JSONObject json = new JSONObject(bidResponse);
            String id = json.getString("id");
            String ext_data = json.getString("ext_data");
            map.put("id", id);
            map.put("ext_data", ext_data);
        } catch(JSONException e) {
            Log.e(TAG, "Bid Response JSON Error: " + e.getMessage());
        }
        videoPlacement.setAuctionData(map);

        videoPlacement.setVideoListener(listener);

        requestVideoPlacementContent();
    }

    /**
     * Check if a Tapjoy request for new video content is currently in progress. Request for video
     * content if possible.
     */
    private static void requestVideoPlacementContent() {
        // Check if there is an ad request that is currently in progress.
        if (!videoPlacementIsRequesting) {
            // Set before the request so a repeated call cannot issue a second one.
            videoPlacementIsRequesting = true;
            videoPlacement.requestContent();
        }
    }

    /**
     * An ad is only available once the video placement has content ready. Check if it's
     * initialized.
     *
     * @return true if an ad can be shown.
     */
    public static boolean isAdAvailable() {
        // Both the flag and the placement's content count: content is gone once it is shown.
        if (!isInitialized || !videoPlacement.isContentAvailable()) {
            Log.w(TAG, "not initialized. Call TapjoyVideoAd.initialze(...) before fetching ads");
            return false;
        }
        return true;
    }

    /**
     * Show the video placement's content. Check if the SDK has been initialized.
     */
    public static void showAd() {
        if (!isAdAvailable()) {
            Log.w(TAG, "No ads to show. Call TapjoyVideoAd.isAdAvailable() before calling showAd()");
            return;
        }

        // Your SDK will need to have a current Activity so the ad can start a full screen Activity.
        if (weakActivity == null) {
            Log.d(TAG, "Current activity is null. Make sure to call"
                    + "TapjoyVideoAd.setCurrentActivity(this) in your activity's onResume()");
        }

        Context context = weakActivity.get();
        if (context == null) {
            Log.d(TAG, "Current activity is null. Make sure to call "
                    + "TapjoyVideoAd.setCurrentActivity(this) in your Activity's onResume()");
            return;
        }

        // Launch some SDK ad flow.
        Log.i(TAG, "Show video content for Tapjoy-AdMob adapter");

        // Content is shown only while the placement still reports it available. Otherwise nothing
        // is shown and no callback fires.
        if (videoPlacement != null && videoPlacement.isContentAvailable())
            videoPlacement.showContent();
    }

    /**
     * Clears the activity, listener and flag so the next initialize starts over. The placement and
     * bid response are kept.
     */
    public static void destroy() {
        weakActivity = null;
        listener = null;
        isInitialized = false;
    }
}
