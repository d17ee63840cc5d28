/*
 * Fetches one user profile on a background thread and reports the result on the app's event bus.
 * load stores the URL in a field that the AsyncTask reads later, then runs the task with the
 * stored API key. The task issues a GET and parses a successful body into a User with Gson. Back
 * on the main thread it either caches the user and posts MyProfileEvent, or posts ErrorEvent.
 * getItem returns the cached user.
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

public class UserModel {
    private static final String TAG = UserModel.class.getSimpleName();
    private ApiAsyncTask mTask;
    private String mUrl;

    /**
     * Last user parsed successfully; it is null until then, and a later failed load leaves the
     * previous value in place.
     */
    private User mItem = null;

    public void load(Context context, String url) {
        // A call made while a task is still running is dropped, along with its URL; a finished or
        // never-started task lets a new one replace it.
        if (mTask == null || !mTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            // Set before execute because doInBackground reads mUrl rather than taking the URL as a
            // parameter.
            this.mUrl = url;
            mTask = new ApiAsyncTask();
            mTask.execute(PrefUtils.getApiKey(context));
        }
    }

    public User getItem() {
        return mItem;
    }

    private class ApiAsyncTask extends AsyncTask<String, Integer, User> {
        /**
         * HTTP status of the response; it stays 0 if the request fails before a response exists,
         * or if reading the body throws first.
         */
        private int mRequestCode;

        @Override
        protected User doInBackground(String... params) {
            String url = mUrl + "?access_token=" + params[0];
            Log.d(TAG, mUrl);
            OkHttpClient client = new OkHttpClient();
            Request request;
            User user = null;
            Response response;
            try {
                request = new Request.Builder()
                        .url(url)
                        .build();
                response = client.newCall(request).execute();
            } catch (NullPointerException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            try {
                String json = response.body().string();
                mRequestCode = response.code();
                Gson gson = new Gson();
                // An error status or a body that isn't valid JSON leaves user null, which
                // onPostExecute turns into an ErrorEvent.
                if (response.isSuccessful()) {
                    user = gson.fromJson(json, User.class);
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
            if (item != null) {
                mItem = item;
                BusProvider.getInstance().post(new MyProfileEvent(mItem));
            } else {
                BusProvider.getInstance().post(new ErrorEvent(mUrl, mRequestCode));
            }
        }
    }
}
