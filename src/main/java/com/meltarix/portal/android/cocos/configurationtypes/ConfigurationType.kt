package com.meltarix.portal.android.cocos.configurationtypes

/**
 * The kind of configuration looked up; its value is the first path segment of the lookup.
 */
abstract class ConfigurationType(val typeValue: String)
