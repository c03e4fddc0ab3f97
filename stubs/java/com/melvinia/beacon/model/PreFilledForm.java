/*
 * Stand-in for the help SDK's PreFilledForm: what the contact form starts with.
 */
package com.melvinia.beacon.model;

import java.util.List;
import java.util.Map;

public class PreFilledForm {

    public final String name;
    public final String subject;
    public final String message;
    public final Map<String, Object> customFieldValues;
    public final List<String> attachments;

    public PreFilledForm(String name, String subject, String message, Map<String, Object> customFieldValues, List<String> attachments) {
        this.name = name;
        this.subject = subject;
        this.message = message;
        this.customFieldValues = customFieldValues;
        this.attachments = attachments;
    }
}
