/*
 * Builds intents that open the Play Store listing, share text or open a url in a browser, and
 * starts each through one helper. That helper adds FLAG_ACTIVITY_NEW_TASK, which starting an
 * activity from a non-activity context requires.
 */
package com.appspot.parisienneapps.drip.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the intents that leave the app. Callers may pass the application context, so every
 * intent starts a new task.
 */
public class IntentUtils {
    public static void openGooglePlay(Context context) {
        start(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public static void shareApps(Context context) {
        shareMessage(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    public static void shareMessage(Context context, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The text/plain type lets any app that accepts plain text offer itself as the receiver.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        start(context, intent);
    }

    public static void openBrowser(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
