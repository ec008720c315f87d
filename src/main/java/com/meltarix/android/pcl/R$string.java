/*
 * Gives resource ids for the new-item mark text and the teaser circle text.
 */
package com.meltarix.android.pcl;

public final class R$string {
   public static final int pcl_list_mark_new = 2131886900;
   public static final int teaser_circle_text = 2131886912;
}
