// Stand-in for the Leanplum SDK: it keeps the context and the handlers it is given, and its
// show/close/tap calls raise the events that its message display would raise.
package com.leanplum;

import android.content.Context;

import com.leanplum.callbacks.EmbeddedHTMLUrlCallback;
import com.leanplum.callbacks.MessageClosedCallback;
import com.leanplum.callbacks.MessageDisplayedCallback;
import com.leanplum.models.MessageArchiveData;

import java.util.ArrayList;
import java.util.List;

public class Leanplum {
    private static Context context;
    private static EmbeddedHTMLUrlCallback embeddedUrlHandler;
    private static final List<MessageDisplayedCallback> displayedHandlers = new ArrayList<>();
    private static final List<MessageClosedCallback> closedHandlers = new ArrayList<>();
    private static final LeanplumInbox inbox = new LeanplumInbox();

    public static void setApplicationContext(Context appContext) {
        context = appContext;
    }

    public static void setEmbeddedURLHandler(EmbeddedHTMLUrlCallback handler) {
        embeddedUrlHandler = handler;
    }

    public static void addMessageDisplayedHandler(MessageDisplayedCallback handler) {
        displayedHandlers.add(handler);
    }

    public static void addMessageClosedHandler(MessageClosedCallback handler) {
        closedHandlers.add(handler);
    }

    public static LeanplumInbox getInbox() {
        return inbox;
    }

    /** A message is shown: each displayed handler gets its data. */
    public static void showMessage(MessageArchiveData messageData) {
        for (MessageDisplayedCallback handler : displayedHandlers) {
            handler.messageDisplayed(messageData);
        }
    }

    /** The shown message is closed. */
    public static void closeMessage() {
        for (MessageClosedCallback handler : closedHandlers) {
            handler.messageClosed();
        }
    }

    /** A link in the message is tapped: true when the handler took it. */
    public static boolean tapEmbeddedUrl(String url) {
        return embeddedUrlHandler != null && embeddedUrlHandler.onEmbeddedUrl(context, url);
    }
}
