/*
 * Stand-in for io.fabric.sdk.android.Kit (Fabric SDK), written for this project with only what
 * the app needs: the type of the kits passed to Fabric.with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
