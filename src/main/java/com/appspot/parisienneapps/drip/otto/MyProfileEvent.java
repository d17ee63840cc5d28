/*
 * Carries a loaded User; UserModel posts it after a successful fetch.
 */
package com.appspot.parisienneapps.drip.otto;

import com.appspot.parisienneapps.drip.entity.User;

public class MyProfileEvent {
    public User item;

    public MyProfileEvent(User item) {
        this.item = item;
    }
}
