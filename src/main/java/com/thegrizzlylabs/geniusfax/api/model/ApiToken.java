/*
 * Holds one token string, set in the constructor; there is no setter, so afterwards the token is
 * only read.
 */
package com.thegrizzlylabs.geniusfax.api.model;

/**
 * Session or device token, sent and received as {"token": "..."}.
 */
public class ApiToken {

    private String token;

    public ApiToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
