/*
 * Failed request's URL and status; UserModel sends 0 when no status was read.
 */
package com.appspot.parisienneapps.drip.otto;

public class ErrorEvent {
    public String url;
    public int requestCode;

    public ErrorEvent(String url, int requestCode) {
        this.url = url;
        this.requestCode = requestCode;
    }
}
