/*
 * Pairs a user name with a boxed Boolean following flag, which can therefore be null.
 */
package com.appspot.parisienneapps.drip.otto;

public class UserModelEvent {
    public String userName;
    public Boolean following;

    public UserModelEvent(String userName, Boolean following) {
        this.userName = userName;
        this.following = following;
    }
}
