/*
 * Runs LoginActivity's OAuth sign-in against the test API server. The test reads the authorize URL
 * the WebView was told to load and fetches it with its own OkHttp client, without following
 * redirects. It then passes the Location header to the WebView client's shouldOverrideUrlLoading,
 * which must claim it. The test listens on the Otto bus for AuthSuccessEvent and is registered
 * only around the redirect.
 */
package com.appspot.parisienneapps.drip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.appspot.parisienneapps.drip.otto.AuthSuccessEvent;
import com.appspot.parisienneapps.drip.otto.BusProvider;
import com.appspot.parisienneapps.drip.ui.activity.LoginActivity;
import com.appspot.parisienneapps.drip.util.PrefUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Signing in through the OAuth page. Robolectric's WebView loads no page, so the test plays
 * the browser: it fetches the page from the stand-in and hands its redirect to the activity.
 */
public class SignInTest extends AppTest {
    /**
     * Filled by the bus subscriber; exactly one event is expected after a successful sign-in.
     */
    private final List<AuthSuccessEvent> mEvents = new ArrayList<>();

    @Subscribe
    public void onAuthSuccess(AuthSuccessEvent event) {
        mEvents.add(event);
    }

    @Test
    public void codeFromSignInPageIsExchangedForSavedToken() throws Exception {
        LoginActivity activity = start(LoginActivity.class);
        String page = shadowOf(webView(activity)).getLastLoadedUrl();
        // The page must be the authorize address with the expected client id and the app's
        // redirect scheme. The URL itself is the failure message.
        assertTrue(page, page.startsWith("https://dribbble.com/oauth/authorize?client_id=YOUR_CLIENT_ID&redirect_uri=drip://login"));

        OkHttpClient browser = new OkHttpClient();
        // Redirects are not followed, so the app-scheme redirect that carries the code can be read
        // from the Location header.
        browser.setFollowRedirects(false);
        String redirect = browser.newCall(new Request.Builder().url(page).build()).execute().header("Location");

        BusProvider.getInstance().register(this);
        try {
            redirect(activity, redirect);
            waitUntil(activity::isFinishing);
        } finally {
            // Unregistering in finally keeps this test object off the shared bus even when the
            // wait fails.
            BusProvider.getInstance().unregister(this);
        }
        assertEquals(1, mEvents.size());
        String token = PrefUtils.getToken(context());
        // The saved token is checked by using it: the user endpoint must answer with mara's
        // record.
        assertTrue(new OkHttpClient().newCall(new Request.Builder().url(API + "user?access_token=" + token).build())
                .execute().body().string().contains("\"username\":\"mara\""));
    }

    @Test
    public void refusedCodeLeavesUserSignedOut() {
        LoginActivity activity = start(LoginActivity.class);
        // A code the server never issued must fail the exchange. The result is a toast, an empty
        // saved token, and an activity that stays open.
        redirect(activity, "drip://login?code=forged");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.message_login_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefUtils.getToken(context()));
        assertFalse(activity.isFinishing());
    }

    private static WebView webView(LoginActivity activity) {
        return (WebView) activity.findViewById(R.id.webView_login);
    }

    private static void redirect(LoginActivity activity, String url) {
        WebView webView = webView(activity);
        // True means the client handled the URL itself instead of letting the WebView load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
    }
}
