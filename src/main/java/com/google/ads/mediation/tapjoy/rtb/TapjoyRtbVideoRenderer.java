package com.google.ads.mediation.tapjoy.rtb;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.tapjoy.TJPlacement;

/**
 * Rewarded ad for the bidding flow. It loads through the static TapjoyVideoAd and hands itself to
 * AdMob once content is ready.
 */
public class TapjoyRtbVideoRenderer implements MediationRewardedAd {
    // The adConfiguration object contains data that is required to load an ad.
    private MediationAdConfiguration adConfiguration = null;
    // The MediationAdLoadCallback reports whether a request to load an ad succeeded or failed.
    // MediationAdLoadCallback is a generic interface with two type arguments:
    // 1. The type of MediationAd to be loaded.
    // 2. The type of MediationAdCallback returned on a successful load.
    private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
            callback;

    // Stores a reference to the ad callback for rewarded ad if load is successful.
    private MediationRewardedAdCallback listener;

    /**
     * Static, so it is shared by every renderer. After one load succeeds, later renders skip
     * initialize and go straight to fetchAd.
     */
    private static boolean isInitialized = false;

    public TapjoyRtbVideoRenderer(
            MediationAdConfiguration adConfiguration,
            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        this.adConfiguration = adConfiguration;
        this.callback = callback;
    }

    /**
     * Starts a load. It fails at once unless the context is an Activity, because TapjoyVideoAd
     * casts the context to Activity to keep it for showing.
     */
    public void render() {
        Context context = adConfiguration.getContext();
        if (!(context instanceof Activity)) {
            callback.onFailure("Tapjoy SDK requires an Activity context to render an ad");
            return;
        }

        if (isInitialized) {
            fetchAd();
        } else {
            // This one listener receives both load results and playback events. Playback events go
            // to listener, which is only set after onSuccess, hence the null checks.
            TapjoyVideoAd.initialize(adConfiguration, new TapjoyVideoAdListener() {
                @Override
                public void onRewardedVideoInitialized() {
                    super.onRewardedVideoInitialized();
                    // TapjoyVideoAd sets its own flag before this callback runs, so fetchAd finds
                    // the ad available.
                    isInitialized = true;
                    fetchAd();
                }

                @Override
                public void onRewardedVideoInitializationFailed(TapjoyErrorCode error) {
                    super.onRewardedVideoInitializationFailed(error);
                    callback.onFailure(error.toString());
                    isInitialized = false;
                }

                @Override
                public void onAdFullScreen() {
                    super.onAdFullScreen();

                    // Opened, video start and impression are all reported on the single
                    // content-show event.
                    if(listener != null) {
                        listener.onAdOpened();
                        listener.onVideoStart();
                        listener.reportAdImpression();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    if(listener != null) {
                        listener.onAdClosed();
                    }
                }

                @Override
                public void onVideoStart(TJPlacement tjPlacement) {
                }

                @Override
                public void onVideoError(TJPlacement tjPlacement, String errorMsg) {
                    // Video errors happen while showing, after the load succeeded.
                    if (listener != null) {
                        listener.onAdFailedToShow(errorMsg);
                    }
                }

                @Override
                public void onVideoComplete(TJPlacement tjPlacement) {
                    if (listener != null) {
                        listener.onVideoComplete();
                        // The reward is granted on video completion, using the fixed item below.
                        listener.onUserEarnedReward(new TapjoyReward());
                    }
                }
            });
        }
    }

    /**
     * Reports the load result. onSuccess returns the ad callback that later playback events are
     * forwarded to.
     */
    private void fetchAd() {
        if (TapjoyVideoAd.isAdAvailable()) {
            // When a load is successful, you must pass your rewarded  ad mediation ad implementation
            // to the callback's onSuccess method. The  ad callback is returned as part of the
            // onSuccess method.
            listener = callback.onSuccess(this);
        } else {
            // When a load fails, pass an error message to the callback.
            callback.onFailure("No ad available");
        }
    }

    @Override
    public void showAd(Context context) {
        if (TapjoyVideoAd.isAdAvailable()) {
            // Call the native SDK's show method here.
            TapjoyVideoAd.showAd();
        } else {
            listener.onAdFailedToShow("No ad available");
        }

        // Reset after every show attempt, whether or not an ad was available, so the next render
        // runs initialize again.
        isInitialized = false;
    }

    /**
     * Fixed reward: amount 1 with an empty type.
     */
    public class TapjoyReward implements RewardItem {
        @Override
        public String getType() {
            return "";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    }

}
