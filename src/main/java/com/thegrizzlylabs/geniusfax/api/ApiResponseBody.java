/*
 * Gson target for an error reply; error stays null when that member is absent.
 */
package com.thegrizzlylabs.geniusfax.api;

class ApiResponseBody {
    ApiError error;
}
