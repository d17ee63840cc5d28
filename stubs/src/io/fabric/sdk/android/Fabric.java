/*
 * Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK), written for this project with only the
 * members the app calls. It remembers the application context and the kits it was started with;
 * crash reporting itself is not part of this build, so nothing is collected or sent.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static final String TAG = "Fabric";

    private static Fabric sInstance;

    private final Context mContext;
    private final List<Kit> mKits;

    private Fabric(Context context, Kit[] kits) {
        mContext = context.getApplicationContext();
        mKits = Collections.unmodifiableList(Arrays.asList(kits.clone()));
    }

    /** Starts Fabric once per process with the given kits; later calls return the same instance. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric(context, kits);
            Log.i(TAG, "Stand-in Fabric started with " + sInstance.mKits
                    + "; crash reporting is not active in this build");
        }
        return sInstance;
    }
}
