package com.appspot.parisienneapps.drip.entity;

/**
 * A user's web and twitter links; either may be null.
 */
public class Links {
    /**
     * Either url may be null, so callers check it before using it.
     */
    private String web;
    private String twitter;

    public String getWeb() {
        return web;
    }

    public String getTwitter() {
        return twitter;
    }
}
