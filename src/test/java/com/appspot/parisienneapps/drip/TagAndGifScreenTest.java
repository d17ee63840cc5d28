/*
 * Starts TagActivity and GifViewActivity through their createIntent factories. The tag screen must
 * title its toolbar with the tag and show the shots of the given URL in a ShotListFragment, where
 * a tap opens the ShotView. The GIF screen must load the given URL and finish when its container
 * is tapped.
 */
package com.appspot.parisienneapps.drip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.appspot.parisienneapps.drip.entity.Shot;
import com.appspot.parisienneapps.drip.ui.activity.GifViewActivity;
import com.appspot.parisienneapps.drip.ui.activity.TagActivity;
import com.appspot.parisienneapps.drip.ui.fragment.ShotListFragment;
import com.appspot.parisienneapps.drip.ui.view.GridViewWithHeaderAndFooter;

import org.junit.Test;

/**
 * The tag screen and the GIF screen.
 */
public class TagAndGifScreenTest extends AppTest {
    @Test
    public void tagScreenShowsItsListUnderTheTag() {
        String url = API + "shots?list=animated";
        // The tag names the screen and the URL chooses the list; the fragment is later looked up
        // by that same URL.
        TagActivity activity = start(TagActivity.createIntent(context(), "animated", url), TagActivity.class);
        assertEquals("animated", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());

        waitUntil(() -> fragment(activity, ShotListFragment.class, url) != null);
        GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter)
                fragment(activity, ShotListFragment.class, url).getView().findViewById(R.id.gridView);
        // Five shots and more than two children put position 2, the first cell after the two
        // header cells, on screen to tap.
        waitUntil(() -> BrowseShotsTest.shots(grid).getCount() == 5 && grid.getChildCount() > 2);
        Shot shot = (Shot) grid.getAdapter().getItem(2);
        tap(grid, 2);
        View shotView = activity.findViewById(R.id.shotView);
        waitUntil(() -> shotView.getVisibility() == View.VISIBLE);
        assertEquals(shot.getTitle(), ((TextView) shotView.findViewById(R.id.textView_title)).getText().toString());
    }

    @Test
    public void gifScreenLoadsUrlAndClosesOnTap() {
        String gif = "https://api.dribbble.com/images/shots/1005/normal.gif";
        GifViewActivity activity = start(GifViewActivity.createIntent(context(), gif), GifViewActivity.class);
        // The shadow records the URL the WebView was asked to load without fetching it.
        assertEquals(gif, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        activity.findViewById(R.id.linearLayout_container).performClick();
        assertTrue(activity.isFinishing());
    }
}
