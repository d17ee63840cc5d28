/*
 * Holds one shot as Gson maps it from the API: its id, texts, urls, counters, nested images and
 * owner, all read through getters. The user is the only field with a setter, so code that loads a
 * list with no embedded users can attach the owner itself.
 */
package com.appspot.parisienneapps.drip.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One shot as the API returns it. The user is missing in a user's own shot list, so callers may
 * set it.
 */
public class Shot {
    private long id;
    private String title;
    private String description;
    /**
     * These annotations bind the API's snake-case keys to camel-case fields; fields without one
     * bind by their own name.
     */
    @SerializedName("html_url")
    private String htmlUrl;
    @SerializedName("comments_url")
    private String commentsUrl;
    @SerializedName("views_count")
    private int viewsCount;
    @SerializedName("likes_count")
    private int likesCount;
    @SerializedName("comments_count")
    private int commentsCount;
    /**
     * Nested objects stay null when their key is missing from the JSON.
     */
    private Images images;
    private User user;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public String getCommentsUrl() {
        return commentsUrl;
    }

    public int getViewsCount() {
        return viewsCount;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public Images getImages() {
        return images;
    }

    public User getUser() {
        return user;
    }

    /**
     * Replaces whatever user Gson filled in, null included.
     */
    public void setUser(User user) {
        this.user = user;
    }
}
