/*
 * Holds the message text from an error object in a server JSON reply.
 */
package com.thegrizzlylabs.geniusfax.api;

class ApiError {
    String message;
}
