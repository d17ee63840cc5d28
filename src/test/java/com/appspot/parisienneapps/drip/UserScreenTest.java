/*
 * Covers UserActivity and the user models against the test API server. It checks the profile
 * header and tabs, the shots flipper, list paging, follow and unfollow, and the events that
 * UserModel and MyProfile post on the bus. The open helper fetches the user's JSON from the server
 * and passes it to UserActivity.createIntent, keeping the activity in mActivity for toolbar and
 * tabs. The subscribers collect MyProfileEvent and ErrorEvent into mEvents, but only while a test
 * has this object registered on the bus.
 */
package com.appspot.parisienneapps.drip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.appspot.parisienneapps.drip.model.ModelManager;
import com.appspot.parisienneapps.drip.model.MyProfile;
import com.appspot.parisienneapps.drip.model.UserList;
import com.appspot.parisienneapps.drip.model.UserModel;
import com.appspot.parisienneapps.drip.otto.BusProvider;
import com.appspot.parisienneapps.drip.otto.ErrorEvent;
import com.appspot.parisienneapps.drip.otto.MyProfileEvent;
import com.appspot.parisienneapps.drip.ui.activity.UserActivity;
import com.appspot.parisienneapps.drip.ui.fragment.EmptyFragment;
import com.appspot.parisienneapps.drip.ui.fragment.ShotListFragment;
import com.appspot.parisienneapps.drip.ui.fragment.UserListFragment;
import com.appspot.parisienneapps.drip.ui.view.GridViewWithHeaderAndFooter;
import com.appspot.parisienneapps.drip.util.Consts;
import com.appspot.parisienneapps.drip.util.PrefUtils;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The user screen and its lists, follow, and UserModel.
 */
public class UserScreenTest extends AppTest {
    private UserActivity mActivity;
    /**
     * Events are kept in arrival order, so tests read them by the number of loads that have
     * finished.
     */
    private final List<Object> mEvents = new ArrayList<>();

    @Test
    public void showsUserWithProfileAndLists() throws Exception {
        open("theo");
        assertEquals("Theo Brandt", ((TextView) mActivity.findViewById(R.id.textView_name)).getText().toString());
        // The tab titles carry the counts from the user's record, and PROFILE comes first.
        assertEquals("[PROFILE, SHOTS (9), LIKES (5), FOLLOWING (2), FOLLOWERS (4)]", texts(tabs()).toString());
        ViewFlipper flipper = (ViewFlipper) mActivity.findViewById(R.id.viewFlipper);
        // The flipper gets one child per shot in the user's list of 9.
        waitUntil(() -> flipper.getChildCount() == 9);

        // Bio, location, likes received and web; the missing twitter link is skipped.
        ViewGroup profiles = (ViewGroup) mActivity.findViewById(R.id.linearLayout_profiles);
        // Four entries in seven children put the entries at even indexes with another view between
        // each pair, so location is at 2 and likes received at 4.
        assertEquals(7, profiles.getChildCount());
        assertEquals("Berlin", ((TextView) profiles.getChildAt(2).findViewById(R.id.textView_profile_value)).getText().toString());
        assertEquals("9 likes received", ((TextView) profiles.getChildAt(4).findViewById(R.id.textView_profile_value)).getText().toString());

        // A shot of the user's own list opens with the user it was given.
        String shots = API + "users/theo/shots";
        waitUntil(() -> fragment(mActivity, ShotListFragment.class, shots) != null);
        GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter)
                fragment(mActivity, ShotListFragment.class, shots).getView().findViewById(R.id.gridView);
        waitUntil(() -> grid.getChildCount() > 0);

        // A refreshed list fills the flipper anew instead of adding to it.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) grid.getParent();
        pull(swipe);
        waitUntil(() -> !swipe.isRefreshing());
        // After the refresh the flipper still has 9 children, not 18.
        assertEquals(9, flipper.getChildCount());

        tap(grid, 0);
        View shotView = mActivity.findViewById(R.id.shotView);
        waitUntil(() -> shotView.findViewById(R.id.toolbar).getVisibility() == View.VISIBLE);
        // The detail shows the screen's user as the author.
        assertEquals("Theo Brandt", ((TextView) shotView.findViewById(R.id.textView_user_name)).getText().toString());
        mActivity.onBackPressed();
        waitUntil(() -> shotView.getVisibility() == View.GONE);

        // Re-tapping the selected tab scrolls its list back to the top.
        tabs().getChildAt(1).performClick();
        // Tab 1 is SHOTS. The first click selects it, the scroll moves the grid, and the second
        // click is a re-tap.
        waitUntil(() -> grid.getLastVisiblePosition() >= 0);
        grid.scrollListBy(grid.getHeight());
        waitUntil(() -> grid.getFirstVisiblePosition() > 0);
        tabs().getChildAt(1).performClick();
        waitUntil(() -> grid.getFirstVisiblePosition() == 0);

        // A tapped follower opens the user screen for that follower.
        tabs().getChildAt(4).performClick();
        String followers = API + "users/theo/followers";
        waitUntil(() -> fragment(mActivity, UserListFragment.class, followers) != null);
        ListView users = (ListView) fragment(mActivity, UserListFragment.class, followers).getView().findViewById(R.id.listView_users);
        // Followers are laid out before a row is read, so the name taken from row 0 is the one
        // that tap opens.
        waitUntil(() -> users.getAdapter().getCount() == 4 && users.getChildCount() > 0);
        String name = ((TextView) users.getChildAt(0).findViewById(R.id.textView_user_name)).getText().toString();
        tap(users, 0);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
        // The follower travels as JSON in the "user" extra and is matched by the name shown in the
        // row.
        assertTrue(next.getStringExtra("user").contains("\"name\":\"" + name + "\""));

        // A pull refused for an expired token shows the error screen and stops the indicator.
        PrefUtils.saveToken(context(), "expired-token");
        SwipeRefreshLayout usersSwipe = (SwipeRefreshLayout) users.getParent();
        pull(usersSwipe);
        ViewAnimator screens = (ViewAnimator) fragment(mActivity, UserListFragment.class, followers).getView();
        waitUntil(() -> screens.getDisplayedChild() == 2);
        assertFalse(usersSwipe.isRefreshing());
        // The rejected request also clears the saved token.
        assertEquals("", PrefUtils.getToken(context()));

        // The toolbar's navigation button is found among its touchables as an ImageButton, and
        // clicking it must finish the activity.
        for (View view : toolbar().getTouchables()) {
            if (view instanceof ImageButton) {
                view.performClick();
            }
        }
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void zeroCountShowsEmptyPage() throws Exception {
        // samstill's SHOTS tab shows an EmptyFragment, not a list, so that user's shot count is
        // zero.
        open("samstill");
        tabs().getChildAt(1).performClick();
        waitUntil(() -> true);
        assertNotNull(fragment(mActivity, EmptyFragment.class, null));
    }

    @Test
    public void userListPagesWithoutRepeats() throws Exception {
        // Adds 33 followers of juno to the seed before the server restarts.
        restartServer(seed -> {
            for (int i = 0; i < 33; i++) {
                JsonObject fan = new JsonObject();
                fan.addProperty("username", "fan" + i);
                seed.getAsJsonArray("users").add(fan);
                JsonObject follow = new JsonObject();
                follow.addProperty("follower", "fan" + i);
                follow.addProperty("followee", "juno");
                seed.getAsJsonArray("follows").add(follow);
            }
        });

        UserList list = ModelManager.getInstance().getUserList(API + "users/juno/followers");
        // The first load gives a page of 30 and the second brings 36, so juno has 3 followers
        // besides the 33 added. A third load must leave 36, which shows that fetching the short
        // last page again adds no repeats.
        for (int size : new int[] {30, 36, 36}) {
            list.load(Consts.API_KEY);
            waitUntil(() -> !list.isBusy());
            assertEquals(size, list.getItems().size());
        }
    }

    @Test
    public void signedInUserFollowsAndUnfollows() throws Exception {
        signIn("mara");
        open("ravi");
        // The follow item is used only when enabled, and after each request the test waits for it
        // to be enabled again.
        MenuItem follow = toolbar().getMenu().findItem(R.id.menu_follow);
        waitUntil(follow::isEnabled);
        assertEquals("Follow", follow.getTitle().toString());

        toolbar().getMenu().performIdentifierAction(R.id.menu_follow, 0);
        waitUntil(follow::isEnabled);
        assertEquals("Following", follow.getTitle().toString());
        assertTrue(server.isFollowing("mara", "ravi"));
        // ravi starts with one follower, so following makes 2 and unfollowing brings it back to 1.
        assertEquals(2, server.followersCount("ravi"));

        toolbar().getMenu().performIdentifierAction(R.id.menu_follow, 0);
        waitUntil(follow::isEnabled);
        assertEquals("Follow", follow.getTitle().toString());
        assertEquals(1, server.followersCount("ravi"));
    }

    @Test
    public void signedOutFollowAsksToLogin() throws Exception {
        open("ravi");
        toolbar().getMenu().performIdentifierAction(R.id.menu_follow, 0);
        assertEquals("Please login to send Follow request", ShadowToast.getTextOfLatestToast());
    }

    @Subscribe
    public void onProfile(MyProfileEvent event) {
        mEvents.add(event);
    }

    @Subscribe
    public void onError(ErrorEvent event) {
        mEvents.add(event);
    }

    @Test
    public void userAndProfileLoadsPostUserOrError() {
        BusProvider.getInstance().register(this);
        try {
            // A known user posts a MyProfileEvent carrying that user. An unknown user posts an
            // ErrorEvent with 404. MyProfile with a rejected token posts 401 and keeps no item.
            new UserModel().load(context(), API + "users/juno");
            waitUntil(() -> mEvents.size() == 1);
            assertEquals("juno", ((MyProfileEvent) mEvents.get(0)).item.getUsername());

            new UserModel().load(context(), API + "users/nobody");
            waitUntil(() -> mEvents.size() == 2);
            assertEquals(404, ((ErrorEvent) mEvents.get(1)).requestCode);

            PrefUtils.saveToken(context(), "expired-token");
            MyProfile.getInstance().load(context());
            waitUntil(() -> mEvents.size() == 3);
            assertEquals(401, ((ErrorEvent) mEvents.get(2)).requestCode);
            assertNull(MyProfile.getInstance().getItem());
        } finally {
            BusProvider.getInstance().unregister(this);
        }
    }

    private void open(String username) throws Exception {
        // The JSON fetched for the user is what createIntent receives, so the screen opens with
        // the server's own record.
        mActivity = start(UserActivity.createIntent(context(), get(API + "users/" + username)), UserActivity.class);
    }

    private Toolbar toolbar() {
        return (Toolbar) mActivity.findViewById(R.id.toolbar);
    }

    private ViewGroup tabs() {
        // The first child of the tabs view holds one view per tab.
        return (ViewGroup) child(mActivity.findViewById(R.id.tabs), 0);
    }
}
