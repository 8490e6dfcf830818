/*
 * Stand-in for the QQ SDK's WPA chat helper (the SDK is served by no registry): it starts no chat,
 * it keeps each conversation asked for (the key and the URI), for a run to read.
 */
package com.tencent.wpa;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WPA {

    /** Each conversation asked for, as {key, uri}, oldest first. */
    public static final List<String[]> STARTED = new ArrayList<String[]>();

    public WPA(Context context, Object token) {
    }

    public int startWPAConversation(String key, String uri) {
        synchronized (STARTED) {
            STARTED.add(new String[]{key, uri});
        }
        return 0;
    }
}
