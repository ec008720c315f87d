package com.meltarix.portal.android.onlinestorage.config.cocos.configuration;

/**
 * A section of the app settings document (see {@link AppSettingsConfiguration}). The app reads no
 * value of it yet; its keys are skipped when the document is parsed.
 */
public class CrashTrackingConfiguration {
}
