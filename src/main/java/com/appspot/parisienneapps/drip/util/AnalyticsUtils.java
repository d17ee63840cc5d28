/*
 * Sends an error code to Google Analytics as an event via EasyTracker.
 */
package com.appspot.parisienneapps.drip.util;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Map;

public class AnalyticsUtils {
    public static void errorEvent(Context context, int errorCode) {
        EasyTracker easyTracker = EasyTracker.getInstance(context);
        // Category is fixed as Error and the code becomes the action string; label and value stay
        // null.
        Map<String,String> event = MapBuilder.
                createEvent("Error", String.valueOf(errorCode), null, null)
                .build();
        easyTracker.send(event);
    }
}
