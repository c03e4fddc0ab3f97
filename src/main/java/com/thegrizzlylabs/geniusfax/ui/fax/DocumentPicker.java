/*
 * Opens the file picker dialog on top of the given fax creation activity, using that activity's
 * fragment manager.
 */
package com.thegrizzlylabs.geniusfax.ui.fax;

public class DocumentPicker {

    protected FaxCreationActivity activity;

    public DocumentPicker(FaxCreationActivity activity) {
        this.activity = activity;
    }

    void pickDocument() {
        FilePickerDialogFragment docDialogFragment = FilePickerDialogFragment.newInstance();
        docDialogFragment.show(activity.getSupportFragmentManager(), "picker_dialog_fragment");
    }

}
