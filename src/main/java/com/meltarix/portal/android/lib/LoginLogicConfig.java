/*
 * Static holder of the sign-in blockHttp switch. It starts false, and volatile makes a value set
 * on one thread visible to readers on others.
 */
package com.meltarix.portal.android.lib;

/**
 * Settings of the sign-in logic, set once by the host at start.
 */
public final class LoginLogicConfig {

    private static volatile boolean blockHttp;

    private LoginLogicConfig() {
    }

    /**
     * With true, sign-in requests refuse plain http endpoints. Loopback addresses stay allowed,
     * since their traffic never leaves the device.
     */
    public static void setBlockHttp(boolean block) {
        blockHttp = block;
    }

    public static boolean isBlockHttp() {
        return blockHttp;
    }
}
