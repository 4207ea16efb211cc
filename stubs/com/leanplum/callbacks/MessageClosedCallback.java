// Stand-in for Leanplum's callback for a message closed.
package com.leanplum.callbacks;

public abstract class MessageClosedCallback {
    public abstract void messageClosed();
}
