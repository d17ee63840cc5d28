/*
 * Checks the main activity's navigation drawer. Tapping a row swaps the fragment in R.id.container
 * and closes the drawer, and the selected row is tinted with the accent colour. The rate, share
 * and sign-in entries start other activities. The drag-sorted tab order is saved in preferences
 * and applied to the tabs. The profile row shows the signed-in user or a guest screen. Every
 * helper reads mActivity, so each test starts the activity before it calls select, screen or
 * action.
 */
package com.appspot.parisienneapps.drip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.appspot.parisienneapps.drip.entity.Shot;
import com.appspot.parisienneapps.drip.otto.BusProvider;
import com.appspot.parisienneapps.drip.otto.ShotListEvent;
import com.appspot.parisienneapps.drip.ui.activity.LoginActivity;
import com.appspot.parisienneapps.drip.ui.activity.MainActivity;
import com.appspot.parisienneapps.drip.ui.fragment.GuestFragment;
import com.appspot.parisienneapps.drip.ui.fragment.PagerFragment;
import com.appspot.parisienneapps.drip.ui.fragment.ShotListFragment;
import com.appspot.parisienneapps.drip.ui.fragment.TabOrderFragment;
import com.appspot.parisienneapps.drip.ui.fragment.UserFragment;
import com.appspot.parisienneapps.drip.util.Consts;
import com.appspot.parisienneapps.drip.util.PrefUtils;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;

import java.util.ArrayList;

/**
 * The navigation drawer, the tab order and the own profile or guest screen.
 */
public class NavigationTest extends AppTest {
    /**
     * Assigned at the start of each test, before any helper runs.
     */
    private MainActivity mActivity;

    @Test
    public void drawerSwitchesScreensAndStartsActions() {
        mActivity = start(MainActivity.class);
        DrawerLayout drawer = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        View drawerView = mActivity.findViewById(R.id.navigation_drawer);
        // The drawer is opened through the menu icon, not openDrawer, so the test also proves that
        // the icon is wired to the drawer.
        mActivity.findViewById(R.id.imageView_navigation_menu).performClick();
        assertTrue(drawer.isDrawerOpen(drawerView));

        // Rows are SHOTS, ORDER, PROFILE, so row 1 opens the tab-order screen, and choosing it
        // must close the drawer.
        ListView rows = select(1);
        assertFalse(drawer.isDrawerOpen(drawerView));
        assertTrue(screen() instanceof TabOrderFragment);
        int accent = mActivity.getResources().getColor(R.color.accent);
        drawer.openDrawer(drawerView);
        // The drawer is reopened so its rows are laid out again. The selected row turns to the
        // accent colour while the others stay white, and the colour is polled because the rows are
        // redrawn later.
        waitUntil(() -> title(rows, 1).getCurrentTextColor() == accent);
        assertEquals(Color.WHITE, title(rows, 0).getCurrentTextColor());

        select(0);
        assertTrue(screen() instanceof PagerFragment);
        // The pages of the shots screen that was left went with it: only the new one's two remain.
        assertEquals(2, fragments(mActivity.getFragmentManager()).stream()
                .filter(fragment -> fragment instanceof ShotListFragment).count());

        // Each action taps a drawer view and reads the next activity started through the
        // application. Rate opens a market URI for this package, share sends, and sign-in opens
        // LoginActivity.
        assertEquals("market://details?id=com.appspot.parisienneapps.drip", action(R.id.drawer_rate_app).getDataString());
        assertEquals(Intent.ACTION_SEND, action(R.id.drawer_share_app).getAction());
        assertEquals(LoginActivity.class.getName(), action(R.id.drawer_sign_in).getComponent().getClassName());
    }

    @Test
    public void draggedTabOrderIsSavedAndShown() {
        mActivity = start(MainActivity.class);
        select(1);
        DragSortListView list = (DragSortListView) mActivity.findViewById(R.id.dragSortListView);
        // Moving row 1 to position 0 swaps POPULAR and RECENT. The new order is saved at once as
        // names, each followed by a comma.
        list.moveItem(1, 0);
        assertEquals("RECENT,POPULAR,DEBUTS,ANIMATED,", PrefUtils.getString(context(), "tab_order", null));
        // Rows are numbered from 1 and redrawn after the move, hence the wait.
        waitUntil(() -> "1 - RECENT".equals(rowText(list, 0)) && "2 - POPULAR".equals(rowText(list, 1)));

        select(0);
        View tabs = child(mActivity.findViewById(R.id.tabs), 0);
        assertEquals("RECENT", ((TextView) child(tabs, 0)).getText().toString());
        assertEquals("POPULAR", ((TextView) child(tabs, 1)).getText().toString());
    }

    @Test
    public void profileShowsOwnUserWhenSignedIn() {
        // When signed in, the profile row loads the user's own record and shows that user's name.
        signIn("mara");
        mActivity = start(MainActivity.class);
        select(2);
        assertTrue(screen() instanceof UserFragment);
        waitUntil(() -> "Mara Quill".equals(((TextView) mActivity.findViewById(R.id.textView_name)).getText().toString()));
    }

    @Test
    public void profileNotLoadedYetIgnoresOtherLists() {
        signIn("mara");
        // With the server stopped the profile never loads, so a shot-list event posted on the bus
        // must not replace the UserFragment shown for the profile row.
        server.stop();
        mActivity = start(MainActivity.class);
        select(2);
        BusProvider.getInstance().post(new ShotListEvent(Consts.URL_MAP.get("POPULAR"), new ArrayList<Shot>()));
        assertTrue(screen() instanceof UserFragment);
    }

    @Test
    public void profileShowsGuestWhenSignedOut() {
        mActivity = start(MainActivity.class);
        select(2);
        assertTrue(screen() instanceof GuestFragment);
        mActivity.findViewById(R.id.button_sign_in).performClick();
        Intent login = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    /**
     * Taps a drawer row, waits on a condition that holds at once, and returns the list so the
     * caller can read rows later.
     */
    private ListView select(int row) {
        ListView rows = (ListView) mActivity.findViewById(R.id.listView_drawer);
        tap(rows, row);
        waitUntil(() -> true);
        return rows;
    }

    private Object screen() {
        // The fragment now filling the container, so tests can check its type.
        return mActivity.getFragmentManager().findFragmentById(R.id.container);
    }

    private Intent action(int id) {
        mActivity.findViewById(id).performClick();
        // Read from the application's shadow, unlike the guest test, which reads the activity's
        // own shadow.
        return shadowOf(mActivity.getApplication()).getNextStartedActivity();
    }

    private static TextView title(ListView rows, int row) {
        // getChildAt counts only rows that are laid out, so the row must be on screen.
        return (TextView) rows.getChildAt(row).findViewById(R.id.textView_drawer_title);
    }

    private static String rowText(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.textView_tab_order)).getText().toString();
    }
}
