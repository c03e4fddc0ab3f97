/*
 * Wrapper holding a single User under a field named user.
 */
package com.thegrizzlylabs.geniusfax.api.model;

import com.thegrizzlylabs.geniusfax.model.User;

public class ApiUser {
    public User user;
}
