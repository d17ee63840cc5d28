package com.appspot.parisienneapps.drip.entity;

/**
 * One item of a following list, wrapping the followed user.
 */
public class FolloweeInfo {
    /**
     * Gson fills this from the "followee" key and leaves it null if the item lacks that key.
     */
    private Followee followee;

    public Followee getFollowee() {
        return followee;
    }
}
