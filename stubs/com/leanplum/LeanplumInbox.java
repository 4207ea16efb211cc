// Stand-in for Leanplum's LeanplumInbox, the app inbox that Leanplum.getInbox() returns.
package com.leanplum;

/**
 * Empty in this stub, unlike Leanplum's inbox, which also counts and lists messages.
 */
public class LeanplumInbox {
}
