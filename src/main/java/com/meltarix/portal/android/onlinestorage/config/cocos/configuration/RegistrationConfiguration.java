package com.meltarix.portal.android.onlinestorage.config.cocos.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The "registration" section of the app settings document.
 */
public class RegistrationConfiguration {

    /**
     * The page the registration web view opens; null when the document names none.
     */
    @JsonProperty("registrationUrl")
    public String registrationUrl;
}
