/*
 * Fetches the app settings document through the CoCos request executor and turns it into stored
 * values. doCommand hands the executor a callback that records either the document or the error in
 * one-element arrays, then checks them after executeCocosRequest returns. An error becomes a
 * CommandException. A document goes through apply, which writes the registration URL and the
 * minimum version code, and is then returned to the caller.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meltarix.portal.android.cocos.CocosCallback;
import com.meltarix.portal.android.cocos.CocosException;
import com.meltarix.portal.android.cocos.DefaultCocosRequestExecutor;
import com.meltarix.portal.android.cocos.TypeConstructor;
import com.meltarix.portal.android.cocos.configurationtypes.AppConfigurationType;
import com.meltarix.portal.android.lib.commands.Command;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.onlinestorage.config.AppSettingsPreferences;
import com.meltarix.portal.android.onlinestorage.config.cocos.configuration.AppSettingsConfiguration;
import com.meltarix.portal.android.onlinestorage.config.cocos.configuration.RegistrationConfiguration;
import com.meltarix.portal.android.onlinestorage.config.cocos.configuration.TrafficControlConfiguration;
import com.meltarix.portal.android.onlinestorage.fragment.ForceUpdateFragment;

import okhttp3.OkHttpClient;

/**
 * Looks up the app settings document on CoCos and stores its values: the registration page (read
 * through RegistrationConfig) and the minimum version (read by ForceUpdateFragment). Blocks while
 * the lookup runs, so it must run off the main thread. A failed lookup stores nothing.
 */
public class ApplyAppSettingsCommand implements Command<AppSettingsConfiguration> {

    private final Context context;
    private final HostApi hostApi;
    private final OkHttpClient okHttpClient;
    private final AppSettingsPreferences appSettingsPreferences;
    private final boolean useDraftCocos;

    public ApplyAppSettingsCommand(Context context, HostApi hostApi, OkHttpClient okHttpClient,
                                   AppSettingsPreferences appSettingsPreferences, boolean useDraftCocos) {
        this.context = context;
        this.hostApi = hostApi;
        this.okHttpClient = okHttpClient;
        this.appSettingsPreferences = appSettingsPreferences;
        this.useDraftCocos = useDraftCocos;
    }

    @Override
    public AppSettingsConfiguration doCommand() throws CommandException {
        // One-element arrays let the anonymous callback hand its result back, because the callback
        // cannot assign local variables. The callback fills one of the two.
        final AppSettingsConfiguration[] document = new AppSettingsConfiguration[1];
        final CocosException[] error = new CocosException[1];

        new DefaultCocosRequestExecutor<AppSettingsConfiguration>(
                AppCocosConfiguration.create(context, hostApi),
                TypeConstructor.constructType(AppSettingsConfiguration.class),
                useDraftCocos,
                new AppConfigurationType(),
                okHttpClient)
                .executeCocosRequest(new CocosCallback<AppSettingsConfiguration>() {
                    @Override
                    public void onSuccess(@NonNull AppSettingsConfiguration settings) {
                        document[0] = settings;
                    }

                    @Override
                    public void onError(@NonNull CocosException e) {
                        error[0] = e;
                    }
                });

        if (error[0] != null) {
            // The CoCos exception is kept as the cause, so its detail survives in the
            // CommandException.
            throw new CommandException("Looking up the app settings failed", error[0]);
        }
        // apply runs before the document is returned, so callers find the preferences already
        // updated.
        apply(document[0]);
        return document[0];
    }

    private void apply(AppSettingsConfiguration settings) {
        RegistrationConfiguration registration = settings.registrationConfiguration;
        // A document without a registration section stores null, which clears any earlier URL
        // instead of keeping it.
        appSettingsPreferences.setRegistrationUrl(registration == null ? null : registration.registrationUrl);

        TrafficControlConfiguration trafficControl = settings.trafficControlConfiguration;
        Integer minimumVersionCode = trafficControl == null ? null : trafficControl.minimumVersionCode;
        // The null check comes before unboxing, so a missing traffic control section or minimum
        // version stores 0 rather than throwing. For example, a document with no
        // minimumVersionCode writes 0 instead of keeping the old minimum.
        ForceUpdateFragment.setMinimumVersionCode(context, minimumVersionCode == null ? 0 : minimumVersionCode);
    }
}
