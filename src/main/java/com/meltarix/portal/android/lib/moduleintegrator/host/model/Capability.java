/*
 * Listed by HostAccount.getCapabilities; CLOUD is the only value.
 */
package com.meltarix.portal.android.lib.moduleintegrator.host.model;

/**
 * A service an account can use.
 */
public enum Capability {
    CLOUD
}
