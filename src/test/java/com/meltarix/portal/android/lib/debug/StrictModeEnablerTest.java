/*
 * Checks that activateStrictModeForDebugBuilds leaves both StrictMode policies at LAX when called
 * with false, and installs non-LAX thread and VM policies through its two-argument form. Policies
 * are compared by their toString text.
 */
package com.meltarix.portal.android.lib.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.StrictMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StrictModeEnablerTest {

    @After
    public void tearDown() {
        // Both policies go back to LAX so nothing set here carries into later tests in the same
        // process.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
    }

    @Test
    public void debugBuildsGetThreadAndVmPoliciesReleaseBuildsNone() {
        String laxThread = StrictMode.ThreadPolicy.LAX.toString();
        String laxVm = StrictMode.VmPolicy.LAX.toString();

        StrictModeEnabler.activateStrictModeForDebugBuilds(false);
        assertEquals(laxThread, StrictMode.getThreadPolicy().toString());
        assertEquals(laxVm, StrictMode.getVmPolicy().toString());

        StrictModeEnabler.activateStrictModeForDebugBuilds(true, false);
        assertNotEquals(laxThread, StrictMode.getThreadPolicy().toString());
        assertNotEquals(laxVm, StrictMode.getVmPolicy().toString());
    }
}
