package com.appspot.parisienneapps.drip.entity;

/**
 * One comment on a shot; the body is HTML wrapped in a paragraph.
 */
public class Comment {
    /**
     * This is HTML, not plain text, so showing it as is would show the tags.
     */
    private String body;
    private User user;

    public String getBody() {
        return body;
    }

    public User getUser() {
        return user;
    }
}
