package com.appspot.parisienneapps.drip.otto;

import com.squareup.otto.Bus;

/**
 * The one Otto bus shared by the whole app; events are posted and received on the main thread.
 */
public class BusProvider {
    /**
     * Otto's default Bus checks that register, unregister and post are called on the main thread.
     */
    private static final Bus sBus = new Bus();

    public static Bus getInstance() {
        return sBus;
    }
}
