/*
 * Stand-in for the Amplitude analytics SDK (com.amplitude:android-sdk): gives the one client.
 */
package com.amplitude.api;

public class Amplitude {

    private static final AmplitudeClient instance = new AmplitudeClient();

    public static AmplitudeClient getInstance() {
        return instance;
    }
}
