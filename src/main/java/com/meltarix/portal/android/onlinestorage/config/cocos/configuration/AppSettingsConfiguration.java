/*
 * Holds the app settings section of a JSON configuration, bound by Jackson: each public field
 * receives the object under the key named in its annotation, such as "crashTracking" or
 * "autobackup". A key missing from the JSON leaves its field null, so readers need to check before
 * use.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AppSettingsConfiguration {

    @JsonProperty("registration")
    public RegistrationConfiguration registrationConfiguration;

    @JsonProperty("upselling")
    public UpsellingConfiguration upsellingConfiguration;

    @JsonProperty("trafficControl")
    public TrafficControlConfiguration trafficControlConfiguration;

    @JsonProperty("crashTracking")
    public CrashTrackingConfiguration crashTrackingConfig;

    @JsonProperty("experimental")
    public ExperimentalFeaturesConfiguration experimentalFeaturesConfiguration;

    @JsonProperty("autobackupNotificationAd")
    public AutoBackupNotificationAdConfiguration autoBackupNotificationAdConfig;

    @JsonProperty("attentionMessage")
    public AttentionMessageConfiguration attentionMessageConfiguration;

    @JsonProperty("monitoring")
    public MonitoringConfiguration monitoringConfiguration;

    @JsonProperty("autobackup")
    public AutobackupConfiguration autobackupConfiguration;
}
