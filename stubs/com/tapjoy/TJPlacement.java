// Stand-in for the Tapjoy SDK's TJPlacement. A request fails for an empty placement name, and has
// content only when the auction data carries a bid id; showing plays it once, on the main looper,
// as the ad's own screen would.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private HashMap<String, String> auctionData = new HashMap<>();
    private boolean contentAvailable = false;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    /**
     * Ignores the name, which the real SDK records for mediation reporting.
     */
    public void setMediationName(String mediationName) {
    }

    public void setAdapterVersion(String adapterVersion) {
    }

    public void setAuctionData(HashMap<String, String> auctionData) {
        this.auctionData = auctionData;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Calls back synchronously on the caller's thread, whereas the real SDK requests over the
     * network and answers later.
     */
    public void requestContent() {
        if (name == null || name.isEmpty()) {
            listener.onRequestFailure(this, new TJError("No placement name"));
            return;
        }
        contentAvailable = auctionData.get("id") != null;
        listener.onRequestSuccess(this);
        if (contentAvailable) {
            listener.onContentReady(this);
        }
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public void showContent() {
        contentAvailable = false;
        listener.onContentShow(this);
        new Handler(Looper.getMainLooper()).post(() -> {
            videoListener.onVideoStart(this);
            videoListener.onVideoComplete(this);
            listener.onContentDismiss(this);
        });
    }
}
