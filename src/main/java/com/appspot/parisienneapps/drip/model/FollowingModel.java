/*
 * Tracks whether the signed-in user follows a given user and toggles that state, using GET, PUT
 * and DELETE against the follow endpoints. The constructor queries the current state at once.
 * sendFollow then sends DELETE when mFollowing is true and PUT otherwise. Each task sets the
 * shared mFollowing field from the response status on the background thread. On the main thread it
 * then posts a UserModelEvent with the username and the current value to the event bus.
 */
package com.appspot.parisienneapps.drip.model;

import android.os.AsyncTask;
import android.util.Log;

import com.appspot.parisienneapps.drip.entity.User;
import com.appspot.parisienneapps.drip.otto.BusProvider;
import com.appspot.parisienneapps.drip.otto.UserModelEvent;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class FollowingModel {
    private static final String TAG = FollowingModel.class.getSimpleName();
    private ApiAsyncTask mTask;
    /**
     * Null means the state is unknown, as before the first GET finishes or after a GET answers
     * with neither 204 nor 404.
     */
    private Boolean mFollowing;
    private User mUser;
    private String mToken;

    public FollowingModel(User user, String accessToken) {
        mToken = accessToken;
        mUser = user;
        getFollowing();
    }

    public void getFollowing() {
        String url = "https://api.dribbble.com/v1/user/following/" +
                mUser.getUsername() +
                "?access_token=" +
                mToken
                ;
        new ApiAsyncTask().execute(url, RequestType.GET);
    }

    public void sendFollow(){
        // A toggle is only sent when no earlier toggle task is running, so repeated taps cannot
        // send overlapping PUT and DELETE requests.
        if (mTask == null || !mTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            String url = "https://api.dribbble.com/v1/users/" +
                    mUser.getUsername() +
                    "/follow?access_token=" +
                    mToken
                    ;
            mTask = new ApiAsyncTask();

            // A null (unknown) state counts as not following, so it sends PUT.
            if (mFollowing!=null&&mFollowing) {
                mTask.execute(url, RequestType.DELETE);
            } else {
                mTask.execute(url, RequestType.PUT);
            }
        }
    }

    public enum RequestType{
        GET, PUT, DELETE
    }


    private class ApiAsyncTask extends AsyncTask<Object, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Object... params) {
            Boolean isSuccess = null;
            String url = (String) params[0];
            RequestType requestType = (RequestType) params[1];
            OkHttpClient client = new OkHttpClient();
            Response response;
            try {
                Request.Builder builder = new Request.Builder();

                builder.url(url);
                if (requestType.equals(RequestType.PUT)) {
                    builder.put(null);
                }
                if (requestType.equals(RequestType.DELETE)) {
                    builder.delete();
                }

                // log without the query, which carries the access token
                Log.d(TAG, url.split("\\?")[0]);
                response = client.newCall(builder.build()).execute();
                // Only the status is read; closing the body releases the connection.
                response.body().close();

            } catch (NullPointerException e) {
                e.printStackTrace();
                return isSuccess;
            } catch (IOException e) {
                e.printStackTrace();
                return isSuccess;
            }

            int code = response.code();
            // The status answers the GET check: 204 means following, 404 means not following, and
            // any other code, for example 401, leaves mFollowing as it was.
            if (requestType.equals(RequestType.GET)){
                if (code==204) {
                    mFollowing = true;
                }

                if (code==404) {
                    mFollowing = false;
                }
            }

            // PUT and DELETE change the state only on 204; any other status keeps the old value.
            if (requestType.equals(RequestType.PUT)&&code==204) {
                mFollowing = true;
            }
            if (requestType.equals(RequestType.DELETE)&&code==204) {
                mFollowing = false;
            }

            // True whenever any response arrived, whatever its status; onPostExecute does not read
            // it.
            isSuccess = true;
            return isSuccess;

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The event is posted even after a failure, so subscribers always get a result,
            // possibly null, for each request.
            BusProvider.getInstance().post(new UserModelEvent(mUser.getUsername(), mFollowing));
        }
    }

}
