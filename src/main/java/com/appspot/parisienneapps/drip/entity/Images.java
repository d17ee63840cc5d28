package com.appspot.parisienneapps.drip.entity;

/**
 * Image urls of one shot in its three sizes; any of them may be null.
 */
public class Images {
    /**
     * Gson maps these by field name. A size the API leaves out stays null.
     */
    private String hidpi;
    private String normal;
    private String teaser;

    public String getHidpi() {
        return hidpi;
    }

    public String getNormal() {
        return normal;
    }

    public String getTeaser() {
        return teaser;
    }
}
