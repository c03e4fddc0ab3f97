/*
 * Shows a modal dialog with a circular progress indicator and a message, both taken from the
 * fragment arguments that newInstance stores. The arguments let the dialog be rebuilt after
 * recreation; onCreateDialog reads them with requireArguments, which throws if the fragment was
 * created without them. The indicator starts as a spinner or as a bar, and updateProgress later
 * sets a value, switching a spinner to determinate.
 */
package com.thegrizzlylabs.common

import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.CircularProgressIndicator

class ProgressDialogFragment : DialogFragment() {
    private lateinit var progressView: CircularProgressIndicator
    private lateinit var messageView: TextView
    /**
     * Copied from the arguments so updateProgress knows whether it has to switch modes.
     */
    private var isIndeterminate: Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val message = requireArguments().getString(MESSAGE_KEY)
        this.isIndeterminate = requireArguments().getBoolean(IS_INDETERMINATE_KEY)

        // Null root, since the alert dialog supplies the container through setView.
        val customDialogView = layoutInflater.inflate(R.layout.progress_dialog, null)
        this.progressView = customDialogView.findViewById(R.id.circular_progress)
        this.messageView = customDialogView.findViewById(R.id.progress_message)

        this.progressView.isIndeterminate = this.isIndeterminate
        this.messageView.text = message

        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setView(customDialogView)
            .create()

        return dialog
    }

    fun updateProgress(progress: Int) {
        // Before onCreateDialog runs, the lateinit views are unset, so updates that arrive without
        // a dialog are ignored.
        if (dialog != null) {
            // The first update turns an indeterminate spinner into a determinate one; later calls
            // set the flag to false again with no further effect.
            if (isIndeterminate) {
                progressView.isIndeterminate = false
            }
            progressView.progress = progress
            progressView.invalidate()
        }
    }

    companion object {
        const val MESSAGE_KEY = "MESSAGE_KEY"
        const val IS_INDETERMINATE_KEY = "IS_INDETERMINATE_KEY"

        @JvmStatic
        fun newInstance(message: String, isIndeterminate: Boolean = true): ProgressDialogFragment {
            val fragment = ProgressDialogFragment()
            val args = Bundle().apply {
                putString(MESSAGE_KEY, message)
                putBoolean(IS_INDETERMINATE_KEY, isIndeterminate)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
