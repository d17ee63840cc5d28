/*
 * Holds a user profile as Gson maps it: names, bio, location, links, counters and the urls of the
 * user's followers, following, likes and shots lists. Every field has a public setter as well as a
 * getter, so a User can also be filled field by field rather than only by Gson. Follower and
 * Followee extend it and share all of these fields.
 */
package com.appspot.parisienneapps.drip.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A user as the API returns it, also built from followers and followees by JsonUtils.
 */
public class User {
    private String name;
    private String username;
    /**
     * Each annotated name must match its JSON key exactly, or the field keeps its default of null
     * or zero.
     */
    @SerializedName("avatar_url")
    private String avatarUrl;
    private String bio;
    private String location;
    /**
     * Links is a nested object and stays null when the JSON has none.
     */
    private Links links;
    /**
     * The counters are plain ints, so a count missing from the JSON reads as 0, the same as a real
     * zero.
     */
    @SerializedName("followers_count")
    private int followersCount;
    @SerializedName("followings_count")
    private int followingsCount;
    @SerializedName("likes_count")
    private int likesCount;
    @SerializedName("likes_received_count")
    private int likesReceivedCount;
    @SerializedName("shots_count")
    private int shotsCount;
    /**
     * These urls lead to the user's lists. The key here is following_url, while the counter above
     * uses followings_count, so each annotation must keep its own spelling.
     */
    @SerializedName("followers_url")
    private String followersUrl;
    @SerializedName("following_url")
    private String followingUrl;
    @SerializedName("likes_url")
    private String likesUrl;
    @SerializedName("shots_url")
    private String shotsUrl;

    public String getName() {
        return name;
    }

    /**
     * Setters store their argument as given, null included, with no checks.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Links getLinks() {
        return links;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getFollowingsCount() {
        return followingsCount;
    }

    public void setFollowingsCount(int followingsCount) {
        this.followingsCount = followingsCount;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public int getLikesReceivedCount() {
        return likesReceivedCount;
    }

    public void setLikesReceivedCount(int likesReceivedCount) {
        this.likesReceivedCount = likesReceivedCount;
    }

    public int getShotsCount() {
        return shotsCount;
    }

    public void setShotsCount(int shotsCount) {
        this.shotsCount = shotsCount;
    }

    public String getFollowersUrl() {
        return followersUrl;
    }

    public void setFollowersUrl(String followersUrl) {
        this.followersUrl = followersUrl;
    }

    public String getFollowingUrl() {
        return followingUrl;
    }

    public void setFollowingUrl(String followingUrl) {
        this.followingUrl = followingUrl;
    }

    public String getLikesUrl() {
        return likesUrl;
    }

    public void setLikesUrl(String likesUrl) {
        this.likesUrl = likesUrl;
    }

    public String getShotsUrl() {
        return shotsUrl;
    }

    public void setShotsUrl(String shotsUrl) {
        this.shotsUrl = shotsUrl;
    }
}
