/*
 * Stand-in for the help SDK's ContactFormConfigApi: which contact form fields show.
 */
package com.melvinia.beacon.internal.core.model;

public class ContactFormConfigApi {

    public final boolean customFieldsEnabled;
    public final boolean showName;
    public final boolean showSubject;
    public final boolean allowAttachments;

    public ContactFormConfigApi(boolean customFieldsEnabled, boolean showName, boolean showSubject, boolean allowAttachments) {
        this.customFieldsEnabled = customFieldsEnabled;
        this.showName = showName;
        this.showSubject = showSubject;
        this.allowAttachments = allowAttachments;
    }
}
