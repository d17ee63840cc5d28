package com.appspot.parisienneapps.drip.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that plays a shot's GIF and can be stopped.
 */
public class MyWebView extends WebView {
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads blank content, so a GIF that is playing stops.
     */
    public void stopPlaying() {
        // An empty page replaces the GIF, and the WebView stays usable for the next load.
        loadData("", "text/html", "utf-8");
    }
}
