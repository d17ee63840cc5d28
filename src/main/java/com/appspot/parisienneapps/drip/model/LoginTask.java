/*
 * Exchanges an OAuth authorization code for an access token on a background thread, then posts the
 * outcome to the event bus as an AuthEvent. The code is the single execute argument, while the
 * client id, secret and redirect URI come from Consts. A network, read or parse failure posts an
 * AuthEvent holding null.
 */
package com.appspot.parisienneapps.drip.model;

import android.os.AsyncTask;
import android.util.Log;

import com.appspot.parisienneapps.drip.entity.Auth;
import com.appspot.parisienneapps.drip.otto.AuthEvent;
import com.appspot.parisienneapps.drip.otto.BusProvider;
import com.appspot.parisienneapps.drip.util.Consts;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class LoginTask extends AsyncTask<String, Integer, Auth> {
    private static final String TAG = LoginTask.class.getSimpleName();

    @Override
    protected Auth doInBackground(String... strings) {
        Auth auth = null;
        // All parameters travel in the query string of a POST; strings[0] is the authorization
        // code.
        String url = "https://dribbble.com/oauth/token"
                +"?client_id="+ Consts.CLIENT_ID
                +"&client_secret="+ Consts.CLIENT_SECRET
                +"&code="+strings[0]
                +"&redirect_uri="+Consts.REDIRECT_URL;

        OkHttpClient client = new OkHttpClient();
        Response response;
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .post(null)
                    .build();

            // the full url carries the client secret and auth code
            Log.d(TAG, "https://dribbble.com/oauth/token");
            response = client.newCall(request).execute();

        } catch (NullPointerException e) {
            // A failed call returns null, so onPostExecute posts an AuthEvent with null auth.
            e.printStackTrace();
            return auth;
        } catch (IOException e) {
            e.printStackTrace();
            return auth;
        }

        try {
            String jsonData = response.body().string();
            // The status code is not checked here; whatever JSON object the body holds is mapped
            // onto Auth.
            auth = new Gson().fromJson(jsonData, Auth.class);
        } catch (JsonSyntaxException e) {
            // malformed response leaves auth null
        } catch (IOException e) {
            e.printStackTrace();
        }

        return auth;
    }

    @Override
    protected void onPostExecute(Auth auth) {
        super.onPostExecute(auth);

        // Posted even when auth is null, so subscribers learn of a failed exchange too.
        BusProvider.getInstance().post(new AuthEvent(auth));
    }
}
