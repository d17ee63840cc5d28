/*
 * Holds the reply of the OAuth token exchange as Gson maps it, and only the access token has a
 * getter.
 */
package com.appspot.parisienneapps.drip.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the OAuth token exchange.
 */
public class Auth {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;
    private String scope;

    public String getAccessToken() {
        return accessToken;
    }
}
