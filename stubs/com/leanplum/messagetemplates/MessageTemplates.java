// Stand-in for Leanplum's MessageTemplates: there are no templates to register here.
package com.leanplum.messagetemplates;

import android.content.Context;

public class MessageTemplates {
    /**
     * Registers nothing in this stub, unlike Leanplum's, which registers its standard in-app
     * message templates.
     */
    public static void register(Context context) {
    }
}
