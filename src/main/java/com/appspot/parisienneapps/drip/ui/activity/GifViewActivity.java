/*
 * Full-screen viewer that loads a URL from the launching Intent into a WebView and closes on the
 * first touch. createIntent stores the URL under the key that onCreate reads. onCreate sizes the
 * WebView to a 3:4 box and sets it to fit and cache the page. When the window detaches, the page
 * is cleared.
 */
package com.appspot.parisienneapps.drip.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.appspot.parisienneapps.drip.R;

public class GifViewActivity extends BaseActivity {
    private static final String KEY_URL = "url";
    private WebView mWebView;

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, GifViewActivity.class);
        intent.putExtra(KEY_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_view);

        mWebView = (WebView) findViewById(R.id.webView);

        // The view is 3:4 of the screen width in pixels, e.g. 1080 wide gives 810 high.
        final double screenWidth = getResources().getDisplayMetrics().widthPixels;
        mWebView.getLayoutParams().height = (int) (screenWidth * 3 / 4);
        WebSettings s = mWebView.getSettings();
        // Together with overview mode, lays the page out at its own width and zooms out so it fits
        // the view.
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        // Uses a cached copy whenever one exists, even a stale one, and goes to the network only
        // otherwise.
        s.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        s.setJavaScriptEnabled(true);
        mWebView.loadUrl(getIntent().getStringExtra(KEY_URL));

        findViewById(R.id.linearLayout_container).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // Any touch, normally the first ACTION_DOWN, closes the activity; returning false still
        // lets the WebView receive the event.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        mWebView.loadData("", "text/html", "utf-8");
        mWebView = null;
        super.onDetachedFromWindow();
    }
}
