// Stand-in for Leanplum's callback for a message shown.
package com.leanplum.callbacks;

import com.leanplum.models.MessageArchiveData;

public abstract class MessageDisplayedCallback {
    public abstract void messageDisplayed(MessageArchiveData messageData);
}
