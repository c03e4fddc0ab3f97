/*
 * Shows a dialog with two choices, and both launch a document picker for PDFs and images from the
 * hosting activity, then close the dialog. One choice goes through a system chooser. The other
 * sends the same intent only to the scanner app's package and shows an error message when no app
 * there handles it.
 */
package com.thegrizzlylabs.geniusfax.ui.fax;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.thegrizzlylabs.common.DialogHelpers;
import com.thegrizzlylabs.geniusfax.R;

/**
 * Lets the user pick an existing file or scan a new document. The result comes back to
 * FaxCreationActivity.onActivityResult under FaxCreationActivity.OPEN_DOC_INTENT.
 */
public class FilePickerDialogFragment extends DialogFragment {

    private static final String[] MIME_TYPES = {"application/pdf", "image/*"};
    private static final String SCANNER_PACKAGE = "com.thegrizzlylabs.geniusscan.free";

    public static FilePickerDialogFragment newInstance() {
        return new FilePickerDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.file_picker_dialog, null);
        view.findViewById(R.id.file_picker_view).setOnClickListener(v -> pickExistingFile());
        view.findViewById(R.id.genius_scan_view).setOnClickListener(v -> scanDocument());

        return new MaterialAlertDialogBuilder(requireActivity())
                .setTitle(R.string.picker_title)
                .setView(view)
                .create();
    }

    private Intent createDocumentIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, MIME_TYPES);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    private void pickExistingFile() {
        Intent chooser = Intent.createChooser(createDocumentIntent(), getString(R.string.choose_file_with));
        // Started from the activity, not from this fragment, so the result reaches the activity's
        // onActivityResult even though the dialog is dismissed right after.
        requireActivity().startActivityForResult(chooser, FaxCreationActivity.OPEN_DOC_INTENT);
        dismiss();
    }

    private void scanDocument() {
        Intent intent = createDocumentIntent().setPackage(SCANNER_PACKAGE);
        try {
            requireActivity().startActivityForResult(intent, FaxCreationActivity.OPEN_DOC_INTENT);
        } catch (ActivityNotFoundException e) {
            DialogHelpers.showMessageDialog(requireActivity(), R.string.error_genius_scan_not_installed);
        }
        dismiss();
    }
}
