/*
 * Gives the integer resource id of the forceupdate title string.
 */
package com.meltarix.android.forceupdate;

public final class R$string {
   public static final int forceupdate_title = 2131886768;
}
