/*
 * Stand-in for the help SDK's BeaconScreens: the screens a Beacon can open on.
 */
package com.melvinia.beacon.model;

public enum BeaconScreens {
    ARTICLE_SCREEN,
    CONTACT_FORM_SCREEN
}
