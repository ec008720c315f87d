/*
 * Shows three checkboxes whose initial states come from DeveloperPreferences and writes each
 * toggle back at once, so OK only closes the dialog. The preferences come from the application
 * component rather than injection, so that component must exist before the dialog is created.
 */
package com.meltarix.portal.android.onlinestorage.application.developer;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.meltarix.portal.android.onlinestorage.R;
import com.meltarix.portal.android.onlinestorage.developer.DeveloperPreferences;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;

/**
 * Switches the developer settings: development mode with the log drawer and StrictMode (both
 * applied at the next app start), and a toast for each tracked event.
 */
public class DeveloperDialog extends DialogFragment {

    public static DeveloperDialog newInstance() {
        return new DeveloperDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once per creation, so the boxes show the stored values each time the dialog is
        // built.
        DeveloperPreferences developerPreferences = ComponentProvider.getApplicationComponent().getDeveloperPreferences();
        // The order here and in checked must match the indexes in the listener: 0 development
        // mode, 1 StrictMode, anything else the tracking toast.
        String[] options = {getString(R.string.developer_option_development_mode),
                getString(R.string.developer_option_strict_mode), getString(R.string.developer_option_tracking_toast)};
        boolean[] checked = {developerPreferences.isDevelopmentModeOn(), developerPreferences.isStrictModeOn(),
                developerPreferences.isTrackingToastOn()};
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.developer_dialog_title)
                .setMultiChoiceItems(options, checked, (dialog, which, isChecked) -> {
                    if (which == 0) {
                        developerPreferences.setDevelopmentModeOn(isChecked);
                    } else if (which == 1) {
                        developerPreferences.setStrictModeOn(isChecked);
                    } else {
                        // Every index past 1 lands here, so a fourth option would need its own
                        // branch.
                        developerPreferences.setTrackingToastOn(isChecked);
                    }
                })
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
