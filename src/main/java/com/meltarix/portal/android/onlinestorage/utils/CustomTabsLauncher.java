/*
 * Both launch overloads end in one CustomTabsIntent with default settings, started from the given
 * Activity; the String form only parses the URL first.
 */
package com.meltarix.portal.android.onlinestorage.utils;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import javax.inject.Inject;

/**
 * Opens a web page in a browser tab on top of the app (a Custom Tab, or the browser itself where
 * no browser offers Custom Tabs).
 */
public class CustomTabsLauncher {

    @Inject
    public CustomTabsLauncher() {
    }

    public void launch(String url, Activity activity) {
        // Uri.parse does no validation, so a malformed string still reaches the browser.
        launch(Uri.parse(url), activity);
    }

    public void launch(Uri uri, Activity activity) {
        new CustomTabsIntent.Builder().build().launchUrl(activity, uri);
    }
}
