// Stand-in for com.AdX.tag.AdXConnect (an ad-tracking SDK, not available here): both calls only
// write what they are given to the log (tag "AdXConnect").
package com.AdX.tag;

import android.content.Context;
import android.util.Log;

public class AdXConnect {
    private static final String TAG = "AdXConnect";

    public static void getAdXConnectInstance(Context context, boolean isUpdate, int level) {
        Log.i(TAG, "connect isUpdate=" + isUpdate + " level=" + level);
    }

    public static void getAdXConnectEventInstance(Context context, String event, String data, String extra1, String extra2) {
        Log.i(TAG, "event " + event + " data=" + data + " extra1=" + extra1 + " extra2=" + extra2);
    }
}
