// Stand-in for the Tapjoy SDK's entry point: placements, the SDK version and a bidder token.
package com.tapjoy;

import java.util.UUID;

public class Tapjoy {
    private static final String userToken = UUID.randomUUID().toString();

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    /**
     * A fixed string, not the real SDK's version.
     */
    public static String getVersion() {
        return "13.0.0";
    }

    public static String getUserToken() {
        return userToken;
    }
}
