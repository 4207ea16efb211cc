/*
 * Connects the bidding side of the Google Mobile Ads SDK to Tapjoy. Initialization succeeds at
 * once, and the bid signal is Tapjoy's user token. Both version reports are parsed from dotted
 * strings by one helper. Each rewarded load gets a new renderer and starts it, so this class keeps
 * no state between requests.
 */
package com.google.ads.mediation.tapjoy.rtb;

import android.content.Context;

import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.mediation.rtb.RtbAdapter;
import com.google.android.gms.ads.mediation.rtb.RtbSignalData;
import com.google.android.gms.ads.mediation.rtb.SignalCallbacks;
import com.tapjoy.Tapjoy;

import java.util.List;

/**
 * The bidding adapter that the Google Mobile Ads SDK creates by its class name; rewarded ads load
 * through TapjoyRtbVideoRenderer.
 */
public class TapjoyRtbAdapter extends RtbAdapter {
    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback,
                           List<MediationConfiguration> configurations) {
        // Reports success straight away; nothing is set up before the SDK is told it may load.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public VersionInfo getVersionInfo() {
        return toVersionInfo(TapjoyVideoAd.TAPJOY_INTERNAL_ADAPTER_VERSION);
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        return toVersionInfo(Tapjoy.getVersion());
    }

    /**
     * "major.minor.micro", e.g. "12.4.1".
     */
    private static VersionInfo toVersionInfo(String version) {
        String[] parts = version.split("\\.");
        return new VersionInfo(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    @Override
    public void collectSignals(RtbSignalData rtbSignalData, SignalCallbacks signalCallbacks) {
        signalCallbacks.onSuccess(Tapjoy.getUserToken());
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration adConfiguration,
                               MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        new TapjoyRtbVideoRenderer(adConfiguration, callback).render();
    }
}
