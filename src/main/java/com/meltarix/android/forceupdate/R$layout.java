/*
 * Gives the integer resource id of the forceupdate package's only layout.
 */
package com.meltarix.android.forceupdate;

public final class R$layout {
   public static final int force_update_activity = 2131558573;
}
