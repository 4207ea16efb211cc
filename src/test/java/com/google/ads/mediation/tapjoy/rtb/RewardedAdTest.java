package com.google.ads.mediation.tapjoy.rtb;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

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

    @Test
    public void bidLoadsAndShowsARewardedVideo() throws Exception {
        MobileAdsSdk sdk = load("video", "{\"id\":\"bid-1\",\"ext_data\":\"abc\"}");
        assertEquals(Arrays.asList("onSuccess"), sdk.events);
        sdk.show(activity);
        assertEquals(Arrays.asList("onSuccess", "onAdOpened", "onVideoStart", "reportAdImpression",
                "onVideoComplete", "onUserEarnedReward 1", "onAdClosed"), sdk.events);
    }

    @Test
    public void loadFailures() throws Exception {
        assertEquals(Arrays.asList("onFailure BAD_REQUEST"), load(null, "{\"id\":\"bid-1\",\"ext_data\":\"abc\"}").events);
        assertEquals(Arrays.asList("onFailure BAD_REQUEST"), load("", "{\"id\":\"bid-1\",\"ext_data\":\"abc\"}").events);
        assertEquals(Arrays.asList("onFailure NO_FILL"), load("video", "{\"ext_data\":\"abc\"}").events);

        MobileAdsSdk sdk = new MobileAdsSdk();
        sdk.load(RuntimeEnvironment.getApplication(), "video", "{\"id\":\"bid-1\",\"ext_data\":\"abc\"}");
        assertEquals(1, sdk.events.size());
        assertTrue(sdk.events.get(0).startsWith("onFailure"));
    }
}
