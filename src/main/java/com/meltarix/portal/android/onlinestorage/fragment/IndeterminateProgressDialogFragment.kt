/*
 * Dialog fragment that renders an AlertDialog with a title, a message and an indeterminate
 * ProgressBar as its content view. newInstance stores title and message in the arguments so they
 * survive recreation. onCreateDialog reads them back and makes the fragment non-cancelable, so
 * back presses and outside touches leave it open until its owner dismisses it.
 */
package com.meltarix.portal.android.onlinestorage.fragment

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A dialog with a title, a message and a spinning progress bar, shown while work of unknown length
 * runs. The user cannot dismiss it; its owner does.
 */
class IndeterminateProgressDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        // Throws if the fragment was not created through newInstance.
        val arguments = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(arguments.getString(KEY_TITLE))
            .setMessage(arguments.getString(KEY_MESSAGE))
            .setView(ProgressBar(requireContext()).apply { isIndeterminate = true })
            .create()
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_MESSAGE = "message"

        fun newInstance(title: String, message: String): IndeterminateProgressDialogFragment {
            val fragment = IndeterminateProgressDialogFragment()
            fragment.arguments = Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_MESSAGE, message)
            }
            return fragment
        }
    }
}
