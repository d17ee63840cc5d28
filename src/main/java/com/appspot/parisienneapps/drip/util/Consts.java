/*
 * Holds shared constants: the tab order, the shot-list URL for each tab, the page size and the
 * login settings.
 */
package com.appspot.parisienneapps.drip.util;

import java.util.HashMap;
import java.util.Map;

public class Consts {
    /**
     * Comma-separated tab names; each one is a key in URL_MAP.
     */
    public static final String TAB_ORDER = "POPULAR,RECENT,DEBUTS,ANIMATED";

    /**
     * Double-brace initialization builds an anonymous HashMap subclass, filled once when the class
     * loads.
     */
    public static Map<String,String> URL_MAP = new HashMap<String, String>() {{
        put("POPULAR", "https://api.dribbble.com/v1/shots?");
        put("RECENT", "https://api.dribbble.com/v1/shots?sort=recent");
        put("DEBUTS", "https://api.dribbble.com/v1/shots?list=debuts");
        put("ANIMATED", "https://api.dribbble.com/v1/shots?list=animated");
    }};

    /**
     * Items requested per page of results.
     */
    public static final int PER_PAGE = 30;

    public static final String API_KEY = "YOUR_API_KEY";
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    /**
     * Redirect target that uses the app-specific drip scheme.
     */
    public static final String REDIRECT_URL = "drip://login";
    /**
     * Fixed code that identifies the login request.
     */
    public static final int REQUEST_CODE_LOGIN = 100;
}
