/*
 * Drives the adapter through MobileAdsSdk and checks the exact callback order in four cases: a
 * full rewarded play, a load made while an earlier request is still pending, one ad showing at a
 * time, and load failures.
 */
package com.google.ads.mediation.tapjoy.rtb;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private MobileAdsSdk load(String placementName, String bidResponse) throws Exception {
        MobileAdsSdk sdk = new MobileAdsSdk();
        sdk.load(activity, placementName, bidResponse);
        return sdk;
    }

    /**
     * A bid response with an id; the last test shows that the same response without the id gives
     * NO_FILL.
     */
    private static final String BID = "{\"id\":\"bid-1\",\"ext_data\":\"abc\"}";
    private static final List<String> PLAYED = Arrays.asList("onSuccess", "onAdOpened", "onVideoStart",
            "reportAdImpression", "onVideoComplete", "onUserEarnedReward 1", "onAdClosed");

    @Test
    public void bidLoadsAndShowsARewardedVideo() throws Exception {
        MobileAdsSdk sdk = load("video", BID);
        assertEquals(Arrays.asList("onSuccess"), sdk.events);
        sdk.show(activity);
        assertEquals(PLAYED, sdk.events);
    }

    @Test
    public void aLoadWhileTheRequestIsPendingGetsThatAd() throws Exception {
        // request does not idle the looper, so this first load is still pending when the next one
        // starts.
        new MobileAdsSdk().request(activity, "video", BID);
        MobileAdsSdk sdk = load("video", BID);
        sdk.show(activity);
        assertEquals(PLAYED, sdk.events);
    }

    @Test
    public void whileAnAdShowsNoOtherAdLoadsOrShows() throws Exception {
        MobileAdsSdk first = load("video", BID);
        MobileAdsSdk second = load("video", BID);
        // Neither call idles the looper, so the first ad is still showing when the second is asked
        // to show. The second then fails to show, and a new load gets NO_FILL.
        first.ad.showAd(activity);
        second.ad.showAd(activity);
        assertEquals(Arrays.asList("onSuccess", "onAdFailedToShow"), second.events);
        assertEquals(Arrays.asList("onFailure NO_FILL"), load("video", BID).events);
        // The load above idled the looper, which ran the first ad's whole playback.
        assertEquals(PLAYED, first.events);
        first.show(activity);
        // Showing the same ad again fails, and that event is appended at index 7, right after
        // PLAYED.
        assertEquals("onAdFailedToShow", first.events.get(PLAYED.size()));
    }

    @Test
    public void loadFailures() throws Exception {
        assertEquals(Arrays.asList("onFailure BAD_REQUEST"), load(null, BID).events);
        assertEquals(Arrays.asList("onFailure BAD_REQUEST"), load("", BID).events);
        assertEquals(Arrays.asList("onFailure NO_FILL"), load("video", "{\"ext_data\":\"abc\"}").events);

        MobileAdsSdk sdk = new MobileAdsSdk();
        // An Application context in place of an Activity gives exactly one onFailure, whatever its
        // reason.
        sdk.load(RuntimeEnvironment.getApplication(), "video", BID);
        assertEquals(1, sdk.events.size());
        assertTrue(sdk.events.get(0).startsWith("onFailure"));
    }
}
