/*
 * Loads the signed-in user's profile in the background using the stored token and announces the
 * result on the event bus. getInstance returns a shared instance created at class load, which
 * keeps the last loaded user in mItem. load does nothing when the token is empty or a load is
 * already running. A 2xx response with valid JSON sets mItem and posts a MyProfileEvent. Anything
 * else posts an ErrorEvent with the HTTP status, or with 0 when no response was read.
 */
package com.appspot.parisienneapps.drip.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.appspot.parisienneapps.drip.entity.User;
import com.appspot.parisienneapps.drip.otto.BusProvider;
import com.appspot.parisienneapps.drip.otto.ErrorEvent;
import com.appspot.parisienneapps.drip.otto.MyProfileEvent;
import com.appspot.parisienneapps.drip.util.PrefUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class MyProfile {
    private static final String TAG = MyProfile.class.getSimpleName();
    private static MyProfile sMyProfile = new MyProfile();
    private User mItem;
    private ApiAsyncTask mTask;

    public MyProfile() {
        mItem = null;
    }

    public static MyProfile getInstance() {
        return sMyProfile;
    }

    public void load(Context context) {
        String token = PrefUtils.getToken(context);
        // With an empty token no request is sent and no event is posted.
        if(!token.isEmpty()) {
            // Skipping while a task runs keeps repeated calls from sending duplicate requests.
            if (mTask == null || !mTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                mTask = new ApiAsyncTask();
                mTask.execute(token);
            }
        }
    }

    public User getItem() {
        return mItem;
    }

    private class ApiAsyncTask extends AsyncTask<String, Integer, User> {
        /**
         * The status of the last response; it stays 0 when the request failed before any response
         * was read.
         */
        private int mRequestCode;
        @Override
        protected User doInBackground(String... strings) {
            User user = null;
            String url = "https://api.dribbble.com/v1/user"
                    +"?access_token="
                    +strings[0]
                    ;

            OkHttpClient client = new OkHttpClient();
            Response response;
            try {
                Request request = new Request.Builder()
                        .url(url)
                        .build();

                Log.d(TAG, "https://api.dribbble.com/v1/user");
                response = client.newCall(request).execute();

            } catch (NullPointerException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            try {
                String jsonData = response.body().string();
                // The status is stored before parsing, so the ErrorEvent can report it even when
                // parsing fails.
                mRequestCode = response.code();
                // An error status carries an error object, not a user.
                if (response.isSuccessful()) {
                    user = new Gson().fromJson(jsonData, User.class);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return user;
        }

        @Override
        protected void onPostExecute(User item) {
            super.onPostExecute(item);

            if(item!=null) {
                // mItem is only replaced on success, so a failed reload keeps the previously
                // loaded user for getItem.
                mItem = item;
                BusProvider.getInstance().post(new MyProfileEvent(mItem));
            }else{
                BusProvider.getInstance().post(new ErrorEvent("https://dribbble.com/v1/user", mRequestCode));
            }
        }
    }
}
