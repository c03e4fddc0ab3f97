/*
 * Stand-in for the help SDK's BeaconConfigOverrides: the settings an app overrides on its Beacon.
 */
package com.melvinia.beacon.model;

import com.melvinia.beacon.internal.core.model.ContactFormConfigApi;

public class BeaconConfigOverrides {

    public final Boolean docsEnabled;
    public final Boolean messagingEnabled;
    public final Boolean chatEnabled;
    public final ContactFormConfigApi contactForm;
    public final String color;
    public final FocusMode focusMode;

    public BeaconConfigOverrides(Boolean docsEnabled, Boolean messagingEnabled, Boolean chatEnabled,
                                 ContactFormConfigApi contactForm, String color, FocusMode focusMode) {
        this.docsEnabled = docsEnabled;
        this.messagingEnabled = messagingEnabled;
        this.chatEnabled = chatEnabled;
        this.contactForm = contactForm;
        this.color = color;
        this.focusMode = focusMode;
    }
}
