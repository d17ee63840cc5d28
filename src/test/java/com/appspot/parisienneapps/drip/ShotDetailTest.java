/*
 * Opens shots from the popular grid into the main activity's ShotView overlay. It checks the
 * overlay's text, comments, menu intents, GIF playback and like button against the test API
 * server. The open helper starts the activity on its first call in a test and keeps the activity
 * and the ShotView in fields. Later calls open another shot in the same activity, and text and
 * menu read from that stored ShotView. The comment checks use the ViewAnimator's displayed child:
 * 1 for the list, 2 for an error, 3 for a shot without comments.
 */
package com.appspot.parisienneapps.drip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.appspot.parisienneapps.drip.entity.Shot;
import com.appspot.parisienneapps.drip.ui.activity.MainActivity;
import com.appspot.parisienneapps.drip.ui.activity.UserActivity;
import com.appspot.parisienneapps.drip.ui.view.GridViewWithHeaderAndFooter;
import com.appspot.parisienneapps.drip.ui.view.ShotView;
import com.appspot.parisienneapps.drip.util.Consts;
import com.appspot.parisienneapps.drip.util.PrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

/**
 * The shot detail, with its comments, GIF, share and browser actions, and likes.
 */
public class ShotDetailTest extends AppTest {
    /**
     * Both fields stay null until the first call to open in a test, which fills them; later calls
     * reuse them.
     */
    private MainActivity mActivity;
    private ShotView mShotView;

    @Test
    public void showsShotWithCommentsAndActions() {
        // Shot 1001 is chosen by id, so the expected title, author, counts and description are
        // fixed.
        Shot shot = open(s -> s.getId() == 1001);
        assertEquals("Morning Coffee App", text(R.id.textView_title));
        assertEquals("Theo Brandt", text(R.id.textView_user_name));
        assertEquals(String.valueOf(shot.getViewsCount()), text(R.id.textView_views_count));
        assertEquals(String.valueOf(shot.getLikesCount()), text(R.id.textView_likes_count));
        assertEquals("3", text(R.id.textView_comments_count));
        assertEquals("A study for morning coffee app, made with care.", text(R.id.textView_description));

        ViewAnimator comments = (ViewAnimator) mShotView.findViewById(R.id.commentListView);
        // Comments arrive after the shot is shown, so the animator is polled until it shows the
        // list.
        waitUntil(() -> comments.getDisplayedChild() == 1);
        ViewGroup rows = (ViewGroup) comments.findViewById(R.id.linearLayout_comments);
        // Three comments make five children, and the second comment's body is read at index 2, so
        // the comments sit at even indexes.
        assertEquals(5, rows.getChildCount());
        assertEquals("Juno Park", ((TextView) rows.getChildAt(0).findViewById(R.id.textView_user_name)).getText().toString());
        assertEquals("Great balance in this one.", ((TextView) rows.getChildAt(2).findViewById(R.id.textView_body)).getText().toString());

        Intent share = menu(R.id.menu_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text joins the title, " by ", the author's name, a newline and the shot's page
        // URL.
        assertEquals("Morning Coffee App by Theo Brandt\n" + shot.getHtmlUrl(), share.getStringExtra(Intent.EXTRA_TEXT));
        Intent browser = menu(R.id.menu_open_in_browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(shot.getHtmlUrl(), browser.getDataString());

        mShotView.findViewById(R.id.imageView_user_avatar).performClick();
        Intent user = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        // The author is passed to UserActivity as JSON in the "user" extra.
        assertTrue(user.getStringExtra("user").contains("\"username\":\"theo\""));

        // Back only hides the overlay (GONE); the activity must not finish.
        mActivity.onBackPressed();
        waitUntil(() -> mShotView.getVisibility() == View.GONE);
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void shotWithoutCommentsShowsNoItems() {
        open(s -> s.getCommentsCount() == 0);
        ViewAnimator comments = (ViewAnimator) mShotView.findViewById(R.id.commentListView);
        // With a zero count, child 3 is already shown when open returns, so no wait is needed.
        assertEquals(3, comments.getDisplayedChild());
    }

    @Test
    public void failedCommentsLoadShowsError() {
        // A predicate that matches nothing only starts the activity and stores the ShotView. This
        // lets the animator be fetched before the token is changed.
        open(s -> false);
        ViewAnimator comments = (ViewAnimator) mShotView.findViewById(R.id.commentListView);
        // A refused token gets an error object instead of a list.
        PrefUtils.saveToken(context(), "expired-token");
        open(s -> s.getCommentsCount() > 0);
        waitUntil(() -> comments.getDisplayedChild() == 2);

        mActivity.onBackPressed();
        waitUntil(() -> mShotView.getVisibility() == View.GONE);
        // The second failure is a stopped server. The same animator is checked because open keeps
        // the activity and its ShotView.
        server.stop();
        open(s -> s.getCommentsCount() > 0);
        waitUntil(() -> comments.getDisplayedChild() == 2);
    }

    @Test
    public void animatedShotPlaysGif() {
        // The first shot whose normal image ends in .gif is treated as animated.
        Shot shot = open(s -> s.getImages().getNormal().endsWith(".gif"));
        View play = mShotView.findViewById(R.id.imageView_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        WebView web = (WebView) mShotView.findViewById(R.id.myWebView);
        // Play loads the hidpi image, not the normal one, into the overlay's WebView.
        assertEquals(shot.getImages().getHidpi(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void signedInUserLikesAndUnlikes() {
        signIn("mara");
        // Picks a shot that mara has not liked on the server, so the first click is a like and the
        // second an unlike.
        Shot shot = open(s -> !server.isLiked("mara", s.getId()));
        View like = mShotView.findViewById(R.id.button_like);
        // The button is used only once it is shown and enabled. After each click the test waits
        // for it to be enabled again before checking the server.
        waitUntil(() -> like.getVisibility() == View.VISIBLE && like.isEnabled());
        // The background resource shows the state: bg_button_unlike when the shot is not liked,
        // bg_button_like when it is.
        assertEquals(R.drawable.bg_button_unlike, shadowOf(like.getBackground()).getCreatedFromResId());

        like.performClick();
        waitUntil(like::isEnabled);
        assertTrue(server.isLiked("mara", shot.getId()));
        assertEquals(R.drawable.bg_button_like, shadowOf(like.getBackground()).getCreatedFromResId());

        like.performClick();
        waitUntil(like::isEnabled);
        assertFalse(server.isLiked("mara", shot.getId()));
        assertEquals(R.drawable.bg_button_unlike, shadowOf(like.getBackground()).getCreatedFromResId());
    }

    @Test
    public void signedOutLikeAsksToLogin() {
        open(s -> true);
        mShotView.findViewById(R.id.button_like).performClick();
        assertEquals("Please login to send Like", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the first shot on screen that matches, and waits for its detail; null opens none. */
    private Shot open(Predicate<Shot> wanted) {
        // Starting only once lets a test open several shots in one activity.
        if (mActivity == null) {
            mActivity = start(MainActivity.class);
            mShotView = (ShotView) mActivity.findViewById(R.id.shotView);
        }
        GridViewWithHeaderAndFooter grid = BrowseShotsTest.grid(mActivity, Consts.URL_MAP.get("POPULAR"));
        waitUntil(() -> BrowseShotsTest.shots(grid).getCount() == 30);
        // Header cells fill whole rows, so the header count times the column count gives the
        // adapter position of the first shot.
        int header = grid.getHeaderViewCount() * grid.getNumColumns();
        // Only positions laid out on screen are scanned so that tap finds a child. A matching shot
        // further down is not found, and null is returned.
        for (int position = header; position <= grid.getLastVisiblePosition(); position++) {
            Shot shot = (Shot) grid.getAdapter().getItem(position);
            if (wanted.test(shot)) {
                tap(grid, position);
                // The overlay's toolbar becomes visible once the tapped shot's detail is shown.
                waitUntil(() -> mShotView.findViewById(R.id.toolbar).getVisibility() == View.VISIBLE);
                assertEquals(shot.getTitle(), text(R.id.textView_title));
                return shot;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) mShotView.findViewById(id)).getText().toString();
    }

    private Intent menu(int id) {
        android.widget.Toolbar toolbar = (android.widget.Toolbar) mShotView.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        return shadowOf(mActivity.getApplication()).getNextStartedActivity();
    }
}
