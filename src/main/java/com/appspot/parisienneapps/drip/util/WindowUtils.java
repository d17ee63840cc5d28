/*
 * Classifies the device from its current configuration, using a smallest width of 600dp as the
 * tablet threshold.
 */
package com.appspot.parisienneapps.drip.util;

import android.content.Context;
import android.content.res.Configuration;

public class WindowUtils {
    public static boolean isHorizontalTablet(Context context) {
        Configuration config = context.getResources().getConfiguration();

        // Width alone is not enough: a device 600dp or wider held in portrait returns false.
        return (config.smallestScreenWidthDp >= 600
                && config.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public static boolean isPhone(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Exact complement of the width test above.
        return (config.smallestScreenWidthDp < 600);
    }

}
