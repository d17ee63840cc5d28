/*
 * Stand-in for com.google.analytics.tracking.android.EasyTracker (Google Analytics v3), written
 * for this project with only the members the app calls. One tracker per process; each hit it is
 * sent is written to the log and goes nowhere else.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {
    private static final String TAG = "EasyTracker";

    private static EasyTracker sInstance;

    private final Context mContext;

    private EasyTracker(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker(context);
        }
        return sInstance;
    }

    /** Logs the hit, e.g. one built by MapBuilder.createEvent; nothing is sent. */
    public void send(Map<String, String> params) {
        Log.i(TAG, "hit from " + mContext.getPackageName() + " (not sent): " + params);
    }
}
