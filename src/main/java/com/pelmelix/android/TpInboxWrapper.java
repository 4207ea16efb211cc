/*
 * Passes Leanplum.getInbox() through unchanged so the game can reach the inbox.
 */
package com.pelmelix.android;

import com.leanplum.LeanplumInbox;
import com.leanplum.Leanplum;

/**
 * Gives the game Leanplum's app inbox.
 */
public class TpInboxWrapper {

    public static LeanplumInbox getLeanplumInbox() {
        return Leanplum.getInbox();
    }
}
