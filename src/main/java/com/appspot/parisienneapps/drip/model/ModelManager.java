/*
 * A process-wide cache of ShotList and UserList objects keyed by their URL. getInstance replaces
 * the shared instance with a fresh, empty one on its first call, and whenever more than an hour
 * has passed since the previous call. Cached lists and their items are therefore dropped after an
 * idle hour. Each getter creates and stores a list the first time its URL is asked for.
 */
package com.appspot.parisienneapps.drip.model;

import android.app.AlarmManager;

import java.util.HashMap;
import java.util.Map;

public class ModelManager {
    /**
     * Created at class load, but the first getInstance call replaces it because lastAccessTime is
     * still 0.
     */
    private static ModelManager ourInstance = new ModelManager();
    private static long lastAccessTime = 0;
    private Map<String, ShotList> mShotListMap;
    private Map<String, UserList> mUserListMap;

    public static ModelManager getInstance() {
        long timeNow = System.currentTimeMillis();
        long diff = timeNow-lastAccessTime;
        // INTERVAL_HOUR is 3,600,000 ms. Calls at t and t+61 min give a diff above it and a fresh
        // instance; every call also restarts the window.
        boolean shouldUpdate = lastAccessTime==0||diff> AlarmManager.INTERVAL_HOUR;
        lastAccessTime = timeNow;

        if (shouldUpdate){
            ourInstance = new ModelManager();
        }
        return ourInstance;
    }

    private ModelManager() {
        mShotListMap = new HashMap<>();
        mUserListMap = new HashMap<>();
    }

    public ShotList getShotList(String url) {
        ShotList list = mShotListMap.get(url);
        if (list == null) {
            list = new ShotList(url);
            // Later calls with the same URL return this object, so its loaded items and running
            // task are shared.
            mShotListMap.put(url, list);
        }
        return list;
    }

    public UserList getUserList(String url) {
        UserList list = mUserListMap.get(url);
        if (list == null) {
            list = new UserList(url);
            mUserListMap.put(url, list);
        }
        return list;
    }


}
