/*
 * Pages through the shots at one API URL, collecting them in mItems and posting each result to the
 * event bus as a ShotListEvent with the URL and the whole list. load fetches the next page unless
 * a task is already running, and refresh cancels any task, empties the list and starts over from
 * page 1. Both the page number and the place where new items go come from the current item count,
 * so mItems should change only through these tasks. A URL containing "likes" is parsed as like
 * records, which are unwrapped to their shots.
 */
package com.appspot.parisienneapps.drip.model;

import android.os.AsyncTask;
import android.util.Log;

import com.appspot.parisienneapps.drip.entity.Like;
import com.appspot.parisienneapps.drip.entity.Shot;
import com.appspot.parisienneapps.drip.otto.BusProvider;
import com.appspot.parisienneapps.drip.otto.ErrorEvent;
import com.appspot.parisienneapps.drip.otto.ShotListEvent;
import com.appspot.parisienneapps.drip.util.Consts;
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

public class ShotList {
    private static final String TAG = ShotList.class.getSimpleName();
    private final List<Shot> mItems = new ArrayList<>();
    private String mUrl;
    private ApiAsyncTask mTask;

    public ShotList(String url) {
        mUrl = url;
    }

    public void load(String accessToken) {
        if (mTask == null || !mTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            mTask = new ApiAsyncTask();
            // The thread pool executor lets page loads for different lists run at the same time.
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accessToken);
        }
    }

    public boolean isBusy() {
        return mTask != null && mTask.getStatus().equals(AsyncTask.Status.RUNNING);
    }

    public void refresh(String accessToken) {
        if (mTask != null) {
            // A cancelled task skips onPostExecute, so its page cannot land in the list cleared
            // below.
            mTask.cancel(true);
        }
        mItems.clear();
        mTask = new ApiAsyncTask();
        // This fetch runs on the default serial executor, unlike load, which uses the thread pool.
        mTask.execute(accessToken);
    }

    public List<Shot> getItems() {
        // Returns the live list, not a copy, so callers see every later page being added.
        return mItems;
    }

    private class ApiAsyncTask extends AsyncTask<String, Integer, List<Shot>> {
        private int mRequestCode;
        @Override
        protected List<Shot> doInBackground(String... strings) {
            List<Shot> shots = null;
            String accessToken = strings[0];
            // Next page is derived from the items held. For example, 60 items give page 3. A last
            // page shorter than 30 makes the next request fetch that same page again, in its place.
            int currentPage = (mItems.size() / Consts.PER_PAGE + 1);
            String urlSuffix =
                    (mUrl.contains("?") ? "&" : "?")
                            + "per_page="
                            + Consts.PER_PAGE
                            + "&page="
                            + currentPage
                            + "&access_token="
                            + accessToken;

            String url = mUrl + urlSuffix;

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
                mRequestCode = response.code();
                // A substring test on the whole URL, path or query, decides whether the body holds
                // like records or plain shots.
                if(mUrl.contains("likes")){
                    Type listType = new TypeToken<ArrayList<Like>>(){}.getType();
                    List<Like> likes = new Gson().fromJson(jsonData, listType);
                    shots = new ArrayList<>();
                    for (Like l : likes) {
                        shots.add(l.getShot());
                    }
                }else{
                    Type listType = new TypeToken<ArrayList<Shot>>(){}.getType();
                    shots = new Gson().fromJson(jsonData, listType);
                }
            } catch (JsonSyntaxException e) {
                // A parse failure leaves shots null, which onPostExecute treats as a failed load.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return shots;
        }

        @Override
        protected void onPostExecute(List<Shot> items) {
            super.onPostExecute(items);
            if (items != null) {
                // Below 30 items the first page is being loaded, so existing items are replaced
                // rather than duplicated; so is a short last page, which is fetched again.
                mItems.subList(mItems.size() / Consts.PER_PAGE * Consts.PER_PAGE, mItems.size()).clear();

                mItems.addAll(items);
                // The event carries the live list, so subscribers should not keep it expecting it
                // to stay unchanged.
                BusProvider.getInstance().post(new ShotListEvent(mUrl, mItems));
            }else{
                // An error is reported only while nothing beyond the first page is held. A failure
                // on a later page is silent, and the shown items stay.
                if (mItems.size() < Consts.PER_PAGE) {
                    BusProvider.getInstance().post(new ErrorEvent(mUrl, mRequestCode));
                }
            }
        }
    }
}
