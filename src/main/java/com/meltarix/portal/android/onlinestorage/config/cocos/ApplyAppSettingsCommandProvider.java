/*
 * Captures the five collaborators an app settings run needs once, at construction, and passes the
 * same instances into each new ApplyAppSettingsCommand that getApplyAppSettingsCommand creates.
 * Every command therefore shares one HTTP client and one preferences object, while each call
 * yields a fresh command.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos;

import android.content.Context;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.onlinestorage.config.AppSettingsPreferences;

import okhttp3.OkHttpClient;

/**
 * Hands out a new {@link ApplyAppSettingsCommand} for each run.
 */
public class ApplyAppSettingsCommandProvider {

    private final Context context;
    private final HostApi hostApi;
    private final OkHttpClient okHttpClient;
    private final AppSettingsPreferences appSettingsPreferences;
    /**
     * Passed through unchanged; per ApplicationComponent, it selects CoCos' draft documents for
     * the app settings lookup.
     */
    private final boolean useDraftCocos;

    public ApplyAppSettingsCommandProvider(Context context, HostApi hostApi, OkHttpClient okHttpClient,
                                           AppSettingsPreferences appSettingsPreferences, boolean useDraftCocos) {
        this.context = context;
        this.hostApi = hostApi;
        this.okHttpClient = okHttpClient;
        this.appSettingsPreferences = appSettingsPreferences;
        this.useDraftCocos = useDraftCocos;
    }

    public ApplyAppSettingsCommand getApplyAppSettingsCommand() {
        return new ApplyAppSettingsCommand(context, hostApi, okHttpClient, appSettingsPreferences, useDraftCocos);
    }
}
