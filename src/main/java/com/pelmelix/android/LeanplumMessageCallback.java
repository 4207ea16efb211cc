/*
 * One call is made per displayed message; a delivery at 5500 ms arrives as 5, so the seconds are
 * whole.
 */
package com.pelmelix.android;

/**
 * Implemented by the game to receive each displayed Leanplum message; the delivery time is in
 * seconds.
 */
public interface LeanplumMessageCallback {
    void onMessageReceived(String messageId, String messageBody, String recipientUserId, long deliveryDateTime);
}
