/*
 * Gives resource ids for the pcl list mark size and the teaser circle radius.
 */
package com.meltarix.android.pcl;

public final class R$dimen {
   public static final int pcl_item_list_mark_size = 2131165685;
   public static final int teaser_big_circle_radius = 2131165693;
}
