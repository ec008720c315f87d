/*
 * Gives resource ids for the big teaser dialog layout and the pcl item layout.
 */
package com.meltarix.android.pcl;

public final class R$layout {
   public static final int dialog_teaser_big = 2131558563;
   public static final int pcl_item = 2131558654;
}
