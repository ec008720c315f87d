/*
 * CrashTrackingConfig picks NONE when no server URL is configured, and SENTRY otherwise.
 */
package com.meltarix.portal.android.onlinestorage.config;

/**
 * The service handled and uncaught crashes are reported to.
 */
public enum CrashTrackingType {
    NONE,
    SENTRY
}
