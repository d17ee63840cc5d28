/*
 * Field-less marker event; its type alone is the signal.
 */
package com.appspot.parisienneapps.drip.otto;

public class AuthSuccessEvent {
    public AuthSuccessEvent() {
    }
}
