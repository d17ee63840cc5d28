/*
 * Drives the main activity's shot tabs against the test API server, checking paging, re-tapping a
 * tab, pull-to-refresh, the lists of the other tabs and the error paths. The static helpers grid
 * and shots are also used by other tests. grid waits for the ShotListFragment looked up by a list
 * URL and takes its grid. shots unwraps the header and footer adapter, so counts and positions
 * cover shots alone. The one test that stops the server starts a new one into the inherited server
 * field before it expects a load to succeed.
 */
package com.appspot.parisienneapps.drip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ViewAnimator;
import android.widget.WrapperListAdapter;

import com.appspot.parisienneapps.drip.entity.Shot;
import com.appspot.parisienneapps.drip.model.ModelManager;
import com.appspot.parisienneapps.drip.model.ShotList;
import com.appspot.parisienneapps.drip.ui.activity.MainActivity;
import com.appspot.parisienneapps.drip.ui.fragment.ShotListFragment;
import com.appspot.parisienneapps.drip.ui.view.GridViewWithHeaderAndFooter;
import com.appspot.parisienneapps.drip.util.Consts;
import com.appspot.parisienneapps.drip.util.PrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.ApiStandIn;

/**
 * The shots screen with its tabs, paging, refresh, and the errors a load can meet.
 */
public class BrowseShotsTest extends AppTest {
    /**
     * Used both to find the popular tab's fragment and to fetch its list from ModelManager.
     */
    private static final String POPULAR = Consts.URL_MAP.get("POPULAR");

    @Test
    public void browsesPagesTabsAndRefreshes() {
        MainActivity activity = start(MainActivity.class);
        GridViewWithHeaderAndFooter grid = grid(activity, POPULAR);
        // The first page holds 30 shots.
        waitUntil(() -> shots(grid).getCount() == 30);

        // Scrolling near the end of the grid loads the next page.
        waitUntil(() -> {
            // Each poll scrolls one grid height further until the next page arrives and the count
            // grows from 30 to 36, so the second page is a short one of 6 shots.
            grid.scrollListBy(grid.getHeight());
            return shots(grid).getCount() == 36;
        });
        // Once the short page has been added, the grid keeps no footer view.
        waitUntil(() -> grid.getFooterViewCount() == 0);

        // A tap on the selected tab scrolls its grid back to the top.
        assertTrue(grid.getFirstVisiblePosition() > 0);
        // Tab 0 is POPULAR, the tab already selected, so this click is a re-tap rather than a
        // switch.
        tab(activity, 0).performClick();
        waitUntil(() -> grid.getFirstVisiblePosition() == 0);

        // A further load fetches the short last page again in its place, not after it.
        ShotList list = ModelManager.getInstance().getShotList(POPULAR);
        // The model is driven directly with the app's API key. The load finishes later, so the
        // test waits on isBusy before it reads the count, which must stay 36.
        list.load(Consts.API_KEY);
        waitUntil(() -> !list.isBusy());
        assertEquals(36, list.getItems().size());

        // A pull on the grid loads the first page again.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) grid.getParent();
        // The indicator must be on right after the pull. Once refreshing ends, the first page has
        // replaced the 36 loaded shots, so the count is back to 30.
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        waitUntil(() -> !swipe.isRefreshing());
        assertEquals(30, shots(grid).getCount());

        // Every tab shows its own list.
        tab(activity, 1).performClick();
        GridViewWithHeaderAndFooter recent = grid(activity, Consts.URL_MAP.get("RECENT"));
        waitUntil(() -> shots(recent).getCount() == 30);
        // The first shot's id shows that the RECENT grid holds its own data and not the popular
        // list.
        assertEquals(1033, ((Shot) shots(recent).getItem(0)).getId());

        tab(activity, 2).performClick();
        GridViewWithHeaderAndFooter debuts = grid(activity, Consts.URL_MAP.get("DEBUTS"));
        waitUntil(() -> shots(debuts).getCount() == 5);

        tab(activity, 3).performClick();
        GridViewWithHeaderAndFooter animated = grid(activity, Consts.URL_MAP.get("ANIMATED"));
        waitUntil(() -> shots(animated).getCount() == 5);
        // Child 2 is read as the first shot, so the grid's first two children are header cells.
        // Waiting for more than two children ensures that cell exists before its play icon is
        // checked.
        waitUntil(() -> animated.getChildCount() > 2);
        View firstShot = animated.getChildAt(2);
        assertEquals(View.VISIBLE, firstShot.findViewById(R.id.imageView_play).getVisibility());
    }

    @Test
    public void unreachableServerShowsRetryThatLoadsOnceItIsBack() {
        // With the server stopped before start, the first load fails. In the fragment's
        // ViewAnimator, child 2 is the network-error screen and child 1 is the grid.
        server.stop();
        MainActivity activity = start(MainActivity.class);
        ViewAnimator screens = screens(activity, POPULAR);
        waitUntil(() -> screens.getDisplayedChild() == 2);

        // The new server is stored back in the field so that the stop below acts on it.
        server = ApiStandIn.start();
        screens.findViewById(R.id.button_network_error).performClick();
        waitUntil(() -> screens.getDisplayedChild() == 1);
        assertEquals(30, shots(grid(activity, POPULAR)).getCount());

        // A pull that fails shows the retry screen and stops the refresh indicator.
        server.stop();
        // The grid is looked up again after the retry rather than reused from before the error.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) grid(activity, POPULAR).getParent();
        pull(swipe);
        waitUntil(() -> screens.getDisplayedChild() == 2);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void accessLimitShowsToast() throws Exception {
        // The seed is edited before the server comes back: with requests_per_minute at 0, the
        // first load meets the access limit that the toast reports.
        restartServer(seed -> seed.addProperty("requests_per_minute", 0));

        MainActivity activity = start(MainActivity.class);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.message_access_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rejectedTokenIsCleared() {
        // The server rejects this token, and the app answers the rejected request by emptying the
        // saved token.
        PrefUtils.saveToken(context(), "expired-token");
        start(MainActivity.class);
        waitUntil(() -> PrefUtils.getToken(context()).isEmpty());
    }

    /**
     * The grid wraps the shot adapter to add header and footer cells. Unwrapping it gives counts
     * and positions of shots only.
     */
    static ListAdapter shots(GridViewWithHeaderAndFooter grid) {
        return ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
    }

    static GridViewWithHeaderAndFooter grid(MainActivity activity, String url) {
        return (GridViewWithHeaderAndFooter) screens(activity, url).findViewById(R.id.gridView);
    }

    private static ViewAnimator screens(MainActivity activity, String url) {
        // The fragment is attached after start returns, so the lookup is polled before its root
        // view, a ViewAnimator, is read.
        waitUntil(() -> fragment(activity, ShotListFragment.class, url) != null);
        return (ViewAnimator) fragment(activity, ShotListFragment.class, url).getView();
    }

    private static View tab(MainActivity activity, int position) {
        // The first child of the tabs view holds one view per tab, in tab order.
        return child(child(activity.findViewById(R.id.tabs), 0), position);
    }
}
