/*
 * Implements Directories around the Context it is given. The class itself declares only the
 * constructor and that stored field.
 */
package com.meltarix.portal.android.onlinestorage.application.modules;

import android.content.Context;

import com.meltarix.portal.android.lib.moduleintegrator.host.Directories;

/**
 * The host's storage directories for the file module, in the app's own storage.
 */
public class FileHostDirectories implements Directories {

    private final Context context;

    FileHostDirectories(Context context) {
        this.context = context;
    }
}
