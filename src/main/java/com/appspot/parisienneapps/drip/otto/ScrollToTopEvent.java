/*
 * Carries a single URL string to bus subscribers.
 */
package com.appspot.parisienneapps.drip.otto;

public class ScrollToTopEvent {
    public String url;

    public ScrollToTopEvent(String url) {
        this.url = url;
    }
}
