package com.appspot.parisienneapps.drip.entity;

/**
 * One item of a user's likes list, wrapping the liked shot.
 */
public class Like {
    /**
     * This is null when an item has no "shot" key, because Gson leaves missing keys unset.
     */
    private Shot shot;

    public Shot getShot() {
        return shot;
    }
}
