/*
 * Shows and dismisses one-button message dialogs and a non-cancelable progress dialog from an
 * activity or a fragment. Each public overload funnels into a private one that takes a
 * FragmentManager, and all showing goes through showDialog, which adds the DialogFragment under a
 * fixed tag. The progress dialog is later found again by that tag, so hideProgressDialog and
 * updateProgressDialog must reach the same manager that showed it: the activity's support manager
 * or a fragment's child manager.
 */
package com.thegrizzlylabs.common;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class DialogHelpers {
    /**
     * Shared by showProgressDialog, hideProgressDialog and updateProgressDialog; a dialog added
     * under any other tag is not seen by them.
     */
    public static final String PROGRESS_DIALOG_TAG = "progress_dialog_tag";
    public static final String MESSAGE_DIALOG_TAG = "message_dialog_tag";

    private static void showMessageDialog(FragmentManager fragmentManager, String title, String message, DialogInterface.OnClickListener listener) {
        DialogFragment frag = MessageDialogFragment.newInstance(title, message, listener);
        showDialog(fragmentManager, frag, MESSAGE_DIALOG_TAG);
    }

    public static void showMessageDialog(FragmentActivity activity, int messageResId, DialogInterface.OnClickListener listener) {
        showMessageDialog(activity, -1, messageResId, listener);
    }

    /**
     * -1 means "no title", as passed by the resource overloads that take only a message; with a
     * null activity neither string is resolved and the String overload below does nothing.
     */
    public static void showMessageDialog(FragmentActivity activity, int titleResId, int messageResId, DialogInterface.OnClickListener listener) {
        String title = null;
        String message = null;
        if (activity != null) {
            if (titleResId != -1) {
                title = activity.getString(titleResId);
            }
            message = activity.getString(messageResId);
        }

        showMessageDialog(activity, title, message, listener);
    }

    public static void showMessageDialog(FragmentActivity activity, String message, DialogInterface.OnClickListener listener) {
        showMessageDialog(activity, null, message, listener);
    }

    /**
     * Every activity-based message overload ends here, so a null activity makes all of them a
     * no-op.
     */
    public static void showMessageDialog(FragmentActivity activity, String title, String message, DialogInterface.OnClickListener listener) {
        if (activity != null) {
            showMessageDialog(activity.getSupportFragmentManager(), title, message, listener);
        }
    }
    public static void showMessageDialog(FragmentActivity activity, int messageResId) {
        showMessageDialog(activity, -1, messageResId);
    }

    public static void showMessageDialog(FragmentActivity activity, int titleResId, int messageResId) {
        showMessageDialog(activity, titleResId, messageResId, null);
    }

    public static void showMessageDialog(FragmentActivity activity, String message) {
        showMessageDialog(activity, null, message);
    }

    /**
     * The dialog goes into the fragment's child manager, so it belongs to that fragment rather
     * than to its activity.
     */
    public static void showMessageDialog(Fragment fragment, String message) {
        showMessageDialog(
            fragment.getChildFragmentManager(),
            null,
            message,
            null
        );
    }

    public static void showMessageDialog(FragmentActivity activity, String title, String message) {
        showMessageDialog(activity, title, message, null);
    }

    //
    // Progress dialog
    //
    private static void showProgressDialog(FragmentManager fragmentManager, String message, boolean isCircular) {
        DialogFragment frag = ProgressDialogFragment.newInstance(message, isCircular);
        // Back and outside taps cannot close it; it stays until hideProgressDialog runs on the
        // same manager.
        frag.setCancelable(false);
        showDialog(fragmentManager, frag, PROGRESS_DIALOG_TAG);
    }

    public static void showProgressDialog(FragmentActivity activity, int messageId, boolean isCircular) {
        if (activity != null) {
            showProgressDialog(activity.getSupportFragmentManager(), activity.getString(messageId), isCircular);
        }
    }

    public static void showProgressDialog(FragmentActivity activity, int messageId) {
        showProgressDialog(activity, messageId, true);
    }

    public static void showProgressDialog(Fragment fragment, int messageId) {
        showProgressDialog(
            fragment.getChildFragmentManager(),
            fragment.getString(messageId),
            true
        );
    }

    private static void hideProgressDialog(FragmentManager fragmentManager) {
        DialogFragment frag = (DialogFragment)fragmentManager.findFragmentByTag(PROGRESS_DIALOG_TAG);

        if (frag != null) {
            // Allowing state loss lets this run after the host has saved its state, such as when
            // work finishes while the screen is stopped, without an IllegalStateException.
            frag.dismissAllowingStateLoss();
        }
    }

    public static void hideProgressDialog(FragmentActivity activity) {
        if (activity != null) {
            hideProgressDialog(activity.getSupportFragmentManager());
        }
    }

    public static void hideProgressDialog(Fragment fragment) {
        hideProgressDialog(
            fragment.getChildFragmentManager()
        );
    }

    //
    // Helpers
    //
    private static void showDialog(FragmentManager fragmentManager, DialogFragment dialogFragment, String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(dialogFragment, tag);
        // Committing now instead of scheduling makes the fragment findable by its tag as soon as
        // this returns, so an immediate hide or update sees it.
        ft.commitNowAllowingStateLoss();
    }

    public static void updateProgressDialog(FragmentActivity activity, int progress) {
        if (activity != null) {
            // Only the activity's support manager is searched, so a progress dialog shown through
            // the Fragment overload, which lives in a child manager, is not updated.
            ProgressDialogFragment fragment = (ProgressDialogFragment)activity.getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
            if (fragment != null) {
                fragment.updateProgress(progress);
            }
        }
    }
}
