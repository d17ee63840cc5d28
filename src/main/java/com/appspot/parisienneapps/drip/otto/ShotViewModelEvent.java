/*
 * Pairs a numeric id with a like flag for bus subscribers.
 */
package com.appspot.parisienneapps.drip.otto;

public class ShotViewModelEvent {
    public long id;
    public boolean like;

    public ShotViewModelEvent(long id, boolean like) {
        this.id = id;
        this.like = like;
    }
}
