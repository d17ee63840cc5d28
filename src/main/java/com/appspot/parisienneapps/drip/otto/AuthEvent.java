/*
 * Carries an Auth value for subscribers of bus events.
 */
package com.appspot.parisienneapps.drip.otto;

import com.appspot.parisienneapps.drip.entity.Auth;

public class AuthEvent {
    public Auth auth;

    public AuthEvent(Auth auth) {
        this.auth = auth;
    }
}
