/*
 * Gives the resource id of the colorSecondary theme attribute for this package.
 */
package com.meltarix.portal.android.inapppurchase;

public final class R$attr {
   public static final int colorSecondary = 2130968852;
}
