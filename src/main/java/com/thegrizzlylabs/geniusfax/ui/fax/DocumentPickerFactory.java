/*
 * Creates a plain DocumentPicker bound to the given fax creation activity.
 */
package com.thegrizzlylabs.geniusfax.ui.fax;

public class DocumentPickerFactory {

    public DocumentPicker createDocumentPicker(FaxCreationActivity activity) {
        return new DocumentPicker(activity);
    }
}
