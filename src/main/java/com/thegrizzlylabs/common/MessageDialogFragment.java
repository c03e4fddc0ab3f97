/*
 * A one-button alert dialog built with MaterialAlertDialogBuilder from a title and message held in
 * the fragment arguments. newInstance stores both texts in the arguments bundle but keeps the
 * click listener only in a field, and onCreateDialog reads both back when the dialog is built.
 */
package com.thegrizzlylabs.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class MessageDialogFragment extends DialogFragment {
    private static String MESSAGE_KEY = "MESSAGE_KEY";
    private static String TITLE_KEY = "TITLE_KEY";

    private DialogInterface.OnClickListener buttonListener;

    public static MessageDialogFragment newInstance(String message, DialogInterface.OnClickListener listener) {
        return newInstance(null, message, listener);
    }

    public static MessageDialogFragment newInstance(String title, String message, DialogInterface.OnClickListener listener) {
        MessageDialogFragment frag = new MessageDialogFragment();

        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putString(MESSAGE_KEY, message);
        frag.setArguments(args);

        // The listener is not in the arguments, so an instance the framework recreates has a null
        // listener and gets the dismissing default in onCreateDialog.
        frag.buttonListener = listener;

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString(MESSAGE_KEY);
        String title = getArguments().getString(TITLE_KEY);
        // With no listener the OK button just dismisses; a supplied listener replaces that
        // behavior.
        if (buttonListener == null) {
            buttonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            };
        }

        return new MaterialAlertDialogBuilder(getActivity())
                .setMessage(message)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, buttonListener)
                .create();
    }
}
