/*
 * Converts Follower and Followee objects into User objects by copying the same fifteen profile
 * fields one by one. The two methods are identical apart from their source type, and any User
 * field they don't set keeps its default.
 */
package com.appspot.parisienneapps.drip.ui.view;

import com.appspot.parisienneapps.drip.entity.Followee;
import com.appspot.parisienneapps.drip.entity.Follower;
import com.appspot.parisienneapps.drip.entity.User;

/**
 * Only static methods, with no state.
 */
public class JsonUtils {
    /**
     * Builds a User from the fields available on a Follower.
     */
    public static User createUserFromFollower(Follower follower)
    {
        // A null follower throws NullPointerException at the first getter.
        User user = new User();
        user.setAvatarUrl(follower.getAvatarUrl());
        user.setBio(follower.getBio());
        user.setName(follower.getName());
        user.setUsername(follower.getUsername());
        user.setLocation(follower.getLocation());
        user.setLikesReceivedCount(follower.getLikesReceivedCount());
        user.setLinks(follower.getLinks());
        user.setShotsUrl(follower.getShotsUrl());
        user.setLikesUrl(follower.getLikesUrl());
        user.setFollowersUrl(follower.getFollowersUrl());
        user.setFollowingUrl(follower.getFollowingUrl());
        user.setLikesCount(follower.getLikesCount());
        user.setShotsCount(follower.getShotsCount());
        user.setFollowersCount(follower.getFollowersCount());
        user.setFollowingsCount(follower.getFollowingsCount());

        return user;
    }


    /**
     * Builds a User from the fields available on a Followee.
     */
    public static User createUserFromFollowee(Followee followee) {
        // This must stay in step with createUserFromFollower, or Users built from the two sources
        // would carry different fields.
        User user = new User();
        user.setAvatarUrl(followee.getAvatarUrl());
        user.setBio(followee.getBio());
        user.setName(followee.getName());
        user.setUsername(followee.getUsername());
        user.setLocation(followee.getLocation());
        user.setLikesReceivedCount(followee.getLikesReceivedCount());
        user.setLinks(followee.getLinks());
        user.setShotsUrl(followee.getShotsUrl());
        user.setLikesUrl(followee.getLikesUrl());
        user.setFollowersUrl(followee.getFollowersUrl());
        user.setFollowingUrl(followee.getFollowingUrl());
        user.setLikesCount(followee.getLikesCount());
        user.setShotsCount(followee.getShotsCount());
        user.setFollowersCount(followee.getFollowersCount());
        user.setFollowingsCount(followee.getFollowingsCount());

        return user;
    }
}
