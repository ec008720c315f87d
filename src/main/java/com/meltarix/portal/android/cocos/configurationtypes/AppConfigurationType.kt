package com.meltarix.portal.android.cocos.configurationtypes

/**
 * The configuration of an app.
 */
class AppConfigurationType : ConfigurationType("app")
