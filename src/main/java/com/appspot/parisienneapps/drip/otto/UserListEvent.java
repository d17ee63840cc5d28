/*
 * Pairs a User list with a URL; the constructor takes url then items, the same order as
 * ShotListEvent.
 */
package com.appspot.parisienneapps.drip.otto;

import com.appspot.parisienneapps.drip.entity.User;

import java.util.List;

public class UserListEvent {
    public String url;
    public List<User> items;

    public UserListEvent(String url, List<User> items) {
        this.url = url;
        this.items = items;
    }
}
