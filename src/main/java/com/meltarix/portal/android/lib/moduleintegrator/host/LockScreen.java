package com.meltarix.portal.android.lib.moduleintegrator.host;

/**
 * The host's PIN lock as a module sees it.
 */
public interface LockScreen {
}
