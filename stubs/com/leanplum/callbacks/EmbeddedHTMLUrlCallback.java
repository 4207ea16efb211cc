// Stand-in for Leanplum's callback for a link tapped in an HTML message.
package com.leanplum.callbacks;

import android.content.Context;

public abstract class EmbeddedHTMLUrlCallback {
    public abstract boolean onEmbeddedUrl(Context context, String url);
}
