/*
 * Pages through the users at one API URL, building User objects from follower or followee records
 * and posting each result as a UserListEvent with the URL and the whole list. load fetches the
 * next page unless a task is already running, and refresh cancels any task, empties the list and
 * starts from page 1. Both the page number and the replace-or-append decision come from the
 * current item count. A URL containing "followers" is read as follower records; every other URL is
 * read as followee records.
 */
package com.appspot.parisienneapps.drip.model;

import android.os.AsyncTask;
import android.util.Log;

import com.appspot.parisienneapps.drip.entity.FolloweeInfo;
import com.appspot.parisienneapps.drip.entity.FollowerInfo;
import com.appspot.parisienneapps.drip.entity.User;
import com.appspot.parisienneapps.drip.otto.BusProvider;
import com.appspot.parisienneapps.drip.otto.ErrorEvent;
import com.appspot.parisienneapps.drip.otto.UserListEvent;
import com.appspot.parisienneapps.drip.ui.view.JsonUtils;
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

public class UserList {
    private static final String TAG = UserList.class.getSimpleName();
    private final List<User> mItems = new ArrayList<>();
    private String mUrl;
    private ApiAsyncTask mTask;

    public UserList(String url) {
        mUrl = url;
    }

    public void load(String accessToken) {
        if (mTask == null || !mTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            mTask = new ApiAsyncTask();
            // Both load and refresh use the default serial executor, so this list's requests queue
            // behind other serial AsyncTasks.
            mTask.execute(accessToken);
        }
    }

    public boolean isBusy() {
        return mTask != null && mTask.getStatus().equals(AsyncTask.Status.RUNNING);
    }

    public void refresh(String accessToken) {
        if (mTask != null) {
            // A cancelled task skips onPostExecute, so its page cannot reach the list cleared
            // below.
            mTask.cancel(true);
        }
        mItems.clear();
        mTask = new ApiAsyncTask();
        mTask.execute(accessToken);
    }

    public List<User> getItems() {
        // Returns the live list, not a copy; later pages are added to this same object.
        return mItems;
    }

    private class ApiAsyncTask extends AsyncTask<String, Integer, List<User>> {
        private int mRequestCode;
        @Override
        protected List<User> doInBackground(String... strings) {
            List<User> items = null;
            String accessToken = strings[0];
            // Next page is derived from the items held. For example, 30 items give page 2. A short
            // last page makes the next request fetch it again, and its items replace the old ones.
            int currentPage = (mItems.size() / Consts.PER_PAGE + 1);
            String urlSuffix =
                    (mUrl.contains("?") ? "&" : "?")
                            + "per_page="
                            + Consts.PER_PAGE
                            + "&page="
                            + currentPage
                            + "&access_token="
                            + accessToken;

            String url =
                    mUrl
                            + urlSuffix
                    ;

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
                // The status is kept before parsing so an ErrorEvent can report it when the body
                // is not a user list.
                mRequestCode = response.code();
                items = new ArrayList<>();
                // A substring test on the whole URL. For example, ".../users/x/followers" reads
                // follower records, while ".../users/x/following" falls to the followee branch.
                if (mUrl.contains("followers")) {
                    Type listType = new TypeToken<ArrayList<FollowerInfo>>() {
                    }.getType();
                    List<FollowerInfo> followers = new Gson().fromJson(jsonData, listType);
                    for (FollowerInfo follower : followers) {

                        // Each record wraps the actual user, and JsonUtils turns it into the User
                        // type the list holds.
                        User item = JsonUtils.createUserFromFollower(follower.getFollower());
                        items.add(item);
                    }
                } else {
                    Type listType = new TypeToken<ArrayList<FolloweeInfo>>() {
                    }.getType();
                    List<FolloweeInfo> followees = new Gson().fromJson(jsonData, listType);
                    for (FolloweeInfo followee : followees) {

                        User item = JsonUtils.createUserFromFollowee(followee.getFollowee());
                        items.add(item);
                    }
                }
            } catch (JsonSyntaxException e) {
                // An error object instead of a list is a failed load, reported with its status.
                e.printStackTrace();
                items = null;
            } catch (IOException e) {
                // A read failure happens before items is assigned, so items stays null and the
                // load counts as failed.
                e.printStackTrace();
            }

            return items;
        }

        @Override
        protected void onPostExecute(List<User> items) {
            super.onPostExecute(items);
            if (items != null) {
                // Below 30 items the first page is being loaded, so existing items are replaced
                // rather than appended; so is a short last page, which is fetched again.
                mItems.subList(mItems.size() / Consts.PER_PAGE * Consts.PER_PAGE, mItems.size()).clear();

                mItems.addAll(items);
                BusProvider.getInstance().post(new UserListEvent(mUrl, mItems));
            }else{
                // An error is only posted while nothing beyond the first page is held; a failure
                // on a later page keeps the existing users and stays silent.
                if (mItems.size() < Consts.PER_PAGE) {
                    BusProvider.getInstance().post(new ErrorEvent(mUrl, mRequestCode));
                }
            }
        }
    }
}
