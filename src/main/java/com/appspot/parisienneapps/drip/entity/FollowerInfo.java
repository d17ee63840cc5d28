package com.appspot.parisienneapps.drip.entity;

/**
 * One item of a followers list, wrapping the follower.
 */
public class FollowerInfo {
    /**
     * Gson fills this from the "follower" key and leaves it null if the item lacks that key.
     */
    private Follower follower;

    public Follower getFollower() {
        return follower;
    }
}
