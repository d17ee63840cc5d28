/*
 * Stand-in for com.crashlytics.android.Crashlytics (Crashlytics kit for Fabric), written for this
 * project with only the members the app calls: a kit that Fabric.with accepts. It reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public Crashlytics() {
    }

    @Override
    public String toString() {
        return "Crashlytics (stand-in)";
    }
}
