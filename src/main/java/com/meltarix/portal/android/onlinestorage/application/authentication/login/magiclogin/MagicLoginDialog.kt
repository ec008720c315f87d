/*
 * A dialog fragment asking the user to confirm login with credentials passed in its argument
 * bundle. Create it with newInstance, because onCreateDialog reads the credentials back through
 * requireArguments and shows their username. The positive button hands the credentials to the
 * parent fragment if that fragment implements MagicLoginConsentListener, and otherwise records a
 * handled crash. Both buttons then dismiss the dialog with state loss allowed.
 */
package com.meltarix.portal.android.onlinestorage.application.authentication.login.magiclogin

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.meltarix.portal.android.onlinestorage.R
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo

import timber.log.Timber

class MagicLoginDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val rootView = LayoutInflater.from(context).inflate(R.layout.host_magic_login_dialog, null, false)
        val accountNameView = rootView.findViewById<TextView>(R.id.text_account_name)
        val magicLoginAccountCredentials =
            requireArguments().getSerializable(ACCOUNT_CREDENTIALS) as MagicLoginAccountCredentials
        accountNameView.text = magicLoginAccountCredentials.getUsername()

        rootView.findViewById<Button>(R.id.button_positive).setOnClickListener {
            onPositiveButtonClicked(magicLoginAccountCredentials)
        }

        rootView.findViewById<Button>(R.id.button_negative).setOnClickListener { onNegativeButtonClicked() }

        // The inflated layout carries its own buttons, so the builder only receives the view.
        val dialogBuilder = MaterialAlertDialogBuilder(requireActivity()).apply {
            setView(rootView)
        }
        Timber.d("Displaying a MagicLoginDialog")
        return dialogBuilder.create()
    }

    private fun onPositiveButtonClicked(magicLoginAccountCredentials: MagicLoginAccountCredentials) {
        // The listener is looked up on the parent fragment, not the activity, so the dialog has to
        // be shown from inside the listening fragment.
        when (parentFragment) {
            is MagicLoginConsentListener -> {
                (parentFragment as MagicLoginConsentListener).onMagicLoginConsent(magicLoginAccountCredentials)
            }
            else -> {
                CrashInfo.submitHandledCrash(
                    Throwable("MagicLoginDialog is not shown within MagicLoginConsentListener")
                )
            }
        }
        // Dismissal happens whether or not a listener was found. Allowing state loss avoids an
        // exception when the click arrives after the host state has been saved.
        dismissAllowingStateLoss()
    }

    private fun onNegativeButtonClicked() {
        dismissAllowingStateLoss()
    }

    companion object {
        const val TAG = "MagicLoginDialog"
        private const val ACCOUNT_CREDENTIALS = "account_credentials"

        @JvmStatic
        fun newInstance(accountCredentials: MagicLoginAccountCredentials): MagicLoginDialog {
            val fragment = MagicLoginDialog()
            val bundle = Bundle()
            // Stored in the arguments so the credentials are still available after the fragment is
            // recreated.
            bundle.putSerializable(ACCOUNT_CREDENTIALS, accountCredentials)
            fragment.arguments = bundle
            return fragment
        }
    }
}
