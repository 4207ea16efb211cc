/*
 * Names the two reasons a rewarded video fails to load; the tests see them by name after
 * onFailure.
 */
package com.google.ads.mediation.tapjoy.rtb;

/**
 * Why a rewarded video failed to load.
 */
public enum TapjoyErrorCode {
    BAD_REQUEST,
    NO_FILL
}
