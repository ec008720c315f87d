/*
 * Gives the resource id of the teaser photo upload icon drawable.
 */
package com.meltarix.android.pcl;

public final class R$drawable {
   public static final int ic_teaser_photoupload_white_96dp = 2131231317;
}
