/*
 * Fetches the first 30 comments from a given URL on a background thread and hands them to a
 * listener on the main thread. load answers at once from the items already held when asked again
 * for the same URL and the list is not empty. Otherwise it cancels any running task through reset,
 * records the URL and starts a new task, which reads mUrl when it runs. A failed request or an
 * unparseable body reaches the listener as an empty list, not as an error.
 */
package com.appspot.parisienneapps.drip.model;

import android.os.AsyncTask;
import android.util.Log;

import com.appspot.parisienneapps.drip.entity.Comment;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CommentList {
    private static final String TAG = CommentList.class.getSimpleName();
    /**
     * The same list object is handed to the listener on every load, so the listener sees later
     * clears and additions made here.
     */
    private final List<Comment> mItems = new ArrayList<>();
    private CommentListListener mListener;
    private ApiAsyncTask mApiAsyncTask;
    private String mUrl;

    public CommentList(CommentListListener listener) {
        mListener = listener;
    }

    public void load(String url, String accessToken) {
        if (mUrl == url && !mItems.isEmpty()) {
            mListener.onLoadEnd(mItems);
            return;
        }
        // A cancelled AsyncTask skips onPostExecute, so cancelling here keeps a stale result from
        // overwriting mItems or reaching the listener.
        reset();
        mUrl = url;
        mItems.clear();

        mApiAsyncTask = new ApiAsyncTask();
        // The thread pool executor lets this request overlap with other tasks instead of queueing
        // behind them on the default serial executor.
        mApiAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accessToken);
    }

    public void reset() {
        if (mApiAsyncTask != null) {
            mApiAsyncTask.cancel(true);
            mApiAsyncTask = null;
        }
    }

    private class ApiAsyncTask extends AsyncTask<String, Integer, List<Comment>> {
        @Override
        protected List<Comment> doInBackground(String... strings) {
            String accessToken = strings[0];
            List<Comment> comments = null;
            // Only one page of 30 is requested; no page parameter is sent, so later comments are
            // never fetched.
            String url = mUrl
                    + "?per_page=30"
                    + "&access_token="
                    + accessToken;

            OkHttpClient client = new OkHttpClient();
            Response response;
            try {
                Request request = new Request.Builder()
                        .url(url)
                        .build();

                Log.d(TAG, mUrl);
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
                Type listType = new TypeToken<ArrayList<Comment>>() {
                }.getType();
                // A body that is not a JSON array of comments throws JsonSyntaxException and
                // leaves comments null.
                comments = new Gson().fromJson(jsonData, listType);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return comments;
        }

        @Override
        protected void onPostExecute(List<Comment> items) {
            super.onPostExecute(items);

            mItems.clear();
            if(items!=null) {
                mItems.addAll(items);
            }

            if (mListener != null) {
                mListener.onLoadEnd(mItems);
            }
        }
    }

    public interface CommentListListener {
        void onLoadEnd(List<Comment> items);
    }
}
