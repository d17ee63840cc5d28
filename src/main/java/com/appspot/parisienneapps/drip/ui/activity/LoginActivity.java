/*
 * Runs the OAuth sign-in inside a WebView. It loads the authorize page, catches the redirect to
 * Consts.REDIRECT_URL, takes the code from it and hands it to LoginTask. The result comes back as
 * an AuthEvent on the shared bus. With a token, the activity saves it in preferences, posts
 * AuthSuccessEvent for the rest of the app and closes; on any failure it only shows a toast and
 * leaves the page open.
 */
package com.appspot.parisienneapps.drip.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.appspot.parisienneapps.drip.R;
import com.appspot.parisienneapps.drip.model.LoginTask;
import com.appspot.parisienneapps.drip.otto.AuthEvent;
import com.appspot.parisienneapps.drip.otto.AuthSuccessEvent;
import com.appspot.parisienneapps.drip.otto.BusProvider;
import com.appspot.parisienneapps.drip.util.Consts;
import com.appspot.parisienneapps.drip.util.PrefUtils;
import com.squareup.otto.Subscribe;

/**
 * Shows the OAuth sign-in page, takes the code from its redirect to Consts.REDIRECT_URL and
 * exchanges it for a token with LoginTask.
 */
public class LoginActivity extends BaseActivity {
    private static final String AUTHORIZE_URL = "https://dribbble.com/oauth/authorize";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The activity registers before any LoginTask can start, so the AuthEvent is not missed;
        // onDestroy undoes this.
        BusProvider.getInstance().register(this);

        WebView webView = (WebView) findViewById(R.id.webView_login);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The redirect back to the app carries the code; every other page loads as usual.
                if (url.startsWith(Consts.REDIRECT_URL)) {
                    onRedirect(Uri.parse(url));
                    return true;
                }
                return false;
            }
        });
        // The query values are joined without encoding, and public+write asks for the two scopes
        // public and write.
        webView.loadUrl(AUTHORIZE_URL
                + "?client_id=" + Consts.CLIENT_ID
                + "&redirect_uri=" + Consts.REDIRECT_URL
                + "&scope=public+write");
    }

    private void onRedirect(Uri uri) {
        String code = uri.getQueryParameter("code");
        // A redirect that has no code parameter is treated as a failed sign-in.
        if (code == null) {
            onLoginFailed();
        } else {
            new LoginTask().execute(code);
        }
    }

    @Subscribe
    public void onAuth(AuthEvent event) {
        // A null reply and a reply without an access token both count as failures, so a token is
        // saved only when one is present.
        if (event.auth == null || event.auth.getAccessToken() == null) {
            onLoginFailed();
            return;
        }
        // The token is saved before the success event is posted, so subscribers that read
        // PrefUtils already find it.
        PrefUtils.saveToken(getApplicationContext(), event.auth.getAccessToken());
        BusProvider.getInstance().post(new AuthSuccessEvent());
        finish();
    }

    private void onLoginFailed() {
        Toast.makeText(this, R.string.message_login_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }
}
