/*
 * Plays the part of the Google Mobile Ads SDK in tests. It builds the adapter by reflection,
 * passes the placement name as a server parameter along with the bid response, and serves as the
 * load callback itself. A success keeps the ad and returns a proxy that records every callback
 * made on it; a failure records its text. load and show idle the Robolectric main looper so that
 * posted work finishes before they return, while request leaves that work queued.
 */
package com.google.ads.mediation.tapjoy.rtb;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.rtb.RtbAdapter;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Google Mobile Ads SDK's part, and no more: it creates the adapter by its class name, loads a
 * rewarded ad and shows it, and keeps each callback that it receives in events.
 */
public class MobileAdsSdk implements MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> {
    public final List<String> events = new ArrayList<>();
    /**
     * Set only by onSuccess; it stays null after a failure, so show must not be called then.
     */
    public MediationRewardedAd ad;

    public void load(Context context, String placementName, String bidResponse) throws Exception {
        request(context, placementName, bidResponse);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks the adapter for the ad, and leaves the main looper's tasks, the SDK's events, waiting. */
    public void request(Context context, String placementName, String bidResponse) throws Exception {
        RtbAdapter adapter = (RtbAdapter) Class.forName("com.google.ads.mediation.tapjoy.rtb.TapjoyRtbAdapter")
                .getDeclaredConstructor().newInstance();
        Bundle serverParameters = new Bundle();
        serverParameters.putString("placementName", placementName);
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(context, bidResponse, serverParameters,
                new Bundle(), false, null, -1, -1, "", ""), this);
    }

    public void show(Context context) {
        ad.showAd(context);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public MediationRewardedAdCallback onSuccess(MediationRewardedAd mediationAd) {
        ad = mediationAd;
        events.add("onSuccess");
        return (MediationRewardedAdCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MediationRewardedAdCallback.class}, (proxy, method, args) -> {
                    // Each call is recorded by method name, and a RewardItem first argument adds
                    // its amount, giving "onUserEarnedReward 1". args is null for methods without
                    // parameters, hence the null check before args[0].
                    events.add(method.getName() + (args != null && args[0] instanceof RewardItem
                            ? " " + ((RewardItem) args[0]).getAmount() : ""));
                    return null;
                });
    }

    @Override
    public void onFailure(String error) {
        events.add("onFailure " + error);
    }
}
