/*
 * Login and password pair, set only through the constructor; no getters or setters are exposed.
 */
package com.thegrizzlylabs.geniusfax.api.model;

public class ApiLoginInfo {

    private String login;
    private String password;

    public ApiLoginInfo(String login, String password) {
        this.login = login;
        this.password = password;
    }
}
