/*
 * Pairs a Shot list with a URL; the constructor takes the url first and the items second.
 */
package com.appspot.parisienneapps.drip.otto;

import com.appspot.parisienneapps.drip.entity.Shot;

import java.util.List;

public class ShotListEvent {
    public List<Shot> items;
    public String url;

    public ShotListEvent(String url, List<Shot> items) {
        this.url = url;
        this.items = items;
    }
}
