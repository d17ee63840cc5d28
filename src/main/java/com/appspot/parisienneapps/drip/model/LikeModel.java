/*
 * Tracks whether the signed-in user likes a given shot and toggles that like. The constructor
 * sends a GET at once, and sendLike sends DELETE when mLike is true and POST otherwise. The
 * background task builds the like URL from mShot and mToken, sets the shared mLike field from the
 * response status, and then passes mLike to the listener on the main thread. setListener lets a
 * different listener receive later results.
 */
package com.appspot.parisienneapps.drip.model;

import android.os.AsyncTask;
import android.util.Log;

import com.appspot.parisienneapps.drip.entity.Shot;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class LikeModel {
    private static final String TAG = LikeModel.class.getSimpleName();
    private String mToken;
    private Shot mShot;
    private ApiAsyncTask mTask;
    private ShotViewModelListener mListener;
    /**
     * Null until a response settles it, and left null after a GET answering neither 200 nor 404.
     */
    private Boolean mLike;

    public LikeModel(Shot shot, String accessToken, ShotViewModelListener listener) {
        mToken = accessToken;
        mShot = shot;
        mListener = listener;
        getLike();
    }

    /**
     * Results that arrive while no listener is set are dropped, though mLike is still updated.
     */
    public void setListener(ShotViewModelListener listener) {
        mListener = listener;
    }

    public void getLike() {
        // The initial check runs on the default serial executor, unlike the toggles sent by
        // sendLike.
        new ApiAsyncTask().execute(RequestType.GET);
    }

    public void sendLike(){
        // A toggle is only sent when no earlier toggle is running, so quick repeated taps do not
        // send conflicting POST and DELETE requests.
        if (mTask == null || !mTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            mTask = new ApiAsyncTask();
            if (mLike!=null&&mLike) {
                mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, RequestType.DELETE);
            } else {
                mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, RequestType.POST);
            }
        }
    }

    public enum RequestType{
        GET, POST, DELETE
    }


    private class ApiAsyncTask extends AsyncTask<Object, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Object... params) {
            Boolean isSuccess = null;
            // The request type is the only argument; the URL is built from the shot id and token
            // fields each time the task runs.
            RequestType requestType = (RequestType) params[0];

            String url = "https://api.dribbble.com/v1/shots/" +
                    mShot.getId() +
                    "/like?access_token=" +
                    mToken
                    ;
            OkHttpClient client = new OkHttpClient();
            Response response;
            try {
                Request.Builder builder = new Request.Builder();

                builder.url(url);
                if (requestType.equals(RequestType.POST)) {
                    builder.post(null);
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
                // On failure mLike is left as it was, and onPostExecute still reports that earlier
                // value.
                e.printStackTrace();
                return isSuccess;
            } catch (IOException e) {
                e.printStackTrace();
                return isSuccess;
            }

            int code = response.code();
            // For the GET check, 200 means liked and 404 means not liked.
            if (requestType.equals(RequestType.GET)){
                if (code==200) {
                    mLike = true;
                }

                if (code==404) {
                    mLike = false;
                }
            }

            // A like succeeds with 201 Created and an unlike with 204 No Content; other statuses
            // keep the previous state.
            if (requestType.equals(RequestType.POST)&&code==201) {
                mLike = true;
            }
            if (requestType.equals(RequestType.DELETE)&&code==204) {
                mLike = false;
            }

            isSuccess = true;
            return isSuccess;

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(mListener!=null) {
                mListener.onStatusChanged(mLike);
            }
        }
    }

    public interface ShotViewModelListener{
        void onStatusChanged(Boolean isLiked);
    }
}
