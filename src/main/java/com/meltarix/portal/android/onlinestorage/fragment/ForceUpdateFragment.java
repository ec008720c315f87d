/*
 * Full-window dialog fragment that blocks or nags the user while the stored minimum version code
 * exceeds this build's VERSION_CODE. setMinimumVersionCode persists the minimum, and doUpdate
 * checks it and shows at most one instance, carrying the mandatory flag in the arguments. onCreate
 * turns that flag into cancelability, and onCreateView reads cancelability back to show or hide
 * the later button, so onCreate must run first. The update button opens the store page for this
 * application id, and the cancel button finishes the hosting activity.
 */
package com.meltarix.portal.android.onlinestorage.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.meltarix.portal.android.onlinestorage.BuildConfig;
import com.meltarix.portal.android.onlinestorage.R;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;

import timber.log.Timber;

/**
 * The update screen, shown over the app while the app settings require a newer version than this
 * one (their minimum version code is above {@link BuildConfig#VERSION_CODE}). The minimum comes
 * from the last applied app settings document and is kept in "forceUpdatePrefs".
 */
public class ForceUpdateFragment extends DialogFragment {

    /**
     * Used both to show the fragment and to find one already shown, which keeps the screen from
     * stacking.
     */
    private static final String TAG = "ForceUpdateFragment";
    private static final String PREFERENCES_NAME = "forceUpdatePrefs";
    private static final String KEY_MINIMUM_VERSION_CODE = "minimumVersionCode";
    private static final String KEY_MANDATORY = "mandatory";

    /**
     * Shows the update screen if this version is too old and the screen is not shown yet.
     *
     * @param mandatory true: the screen cannot be skipped, only left by updating or closing the
     *                  app; false: it offers "later"
     */
    public static void doUpdate(FragmentManager fragmentManager, boolean mandatory) {
        // Requires the file module to have been created, since ComponentProvider throws before
        // then.
        Context context = ComponentProvider.getApplicationComponent().getContext();
        // Returns early when no update is needed, when the screen is already present, or after the
        // state is saved, where show's commit would throw IllegalStateException.
        if (!isUpdateRequired(context) || fragmentManager.findFragmentByTag(TAG) != null || fragmentManager.isStateSaved()) {
            return;
        }
        ForceUpdateFragment fragment = new ForceUpdateFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(KEY_MANDATORY, mandatory);
        fragment.setArguments(arguments);
        fragment.show(fragmentManager, TAG);
    }

    /**
     * Overwrites any earlier minimum; apply writes asynchronously, but later reads in this process
     * see the value at once.
     */
    public static void setMinimumVersionCode(Context context, int minimumVersionCode) {
        preferences(context).edit().putInt(KEY_MINIMUM_VERSION_CODE, minimumVersionCode).apply();
    }

    static boolean isUpdateRequired(Context context) {
        // With no stored minimum, the default 0 never exceeds a positive version code; e.g. stored
        // 120 with VERSION_CODE 118 gives true, while stored 118 gives false because an equal
        // version is enough.
        return preferences(context).getInt(KEY_MINIMUM_VERSION_CODE, 0) > BuildConfig.VERSION_CODE;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws unless the fragment came from doUpdate, which always sets the
        // flag; a mandatory screen ignores back presses and outside touches.
        setCancelable(!requireArguments().getBoolean(KEY_MANDATORY));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.force_update_activity, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.forceupdate_title);

        view.findViewById(R.id.buttonUpdate).setOnClickListener(v -> openStorePage());
        View buttonLater = view.findViewById(R.id.buttonLater);
        // Relies on setCancelable having run in onCreate, which comes before onCreateView.
        buttonLater.setVisibility(isCancelable() ? View.VISIBLE : View.GONE);
        buttonLater.setOnClickListener(v -> dismiss());
        // Leaves the app's screen: without the update it may not be used.
        view.findViewById(R.id.buttonCancel).setOnClickListener(v -> requireActivity().finish());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen covers the whole window, not a dialog-sized part of it.
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Done in onStart, after the dialog and its window have been created.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void openStorePage() {
        try {
            // The market scheme needs an app that handles it; without one, the click only logs and
            // the screen stays open.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "No app store to update the app from");
        }
    }
}
