package com.meltarix.portal.android.onlinestorage.config.cocos.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The "trafficControl" section of the app settings document: which app versions may still be
 * used.
 */
public class TrafficControlConfiguration {

    /**
     * Builds with a lower version code must be updated before use; null when there is no minimum.
     */
    @JsonProperty("minimumVersionCode")
    public Integer minimumVersionCode;
}
