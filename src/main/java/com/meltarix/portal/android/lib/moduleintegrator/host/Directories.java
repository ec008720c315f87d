package com.meltarix.portal.android.lib.moduleintegrator.host;

/**
 * The host's storage directories as a module sees them.
 */
public interface Directories {
}
