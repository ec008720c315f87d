/*
 * Maps the default color resources for pcl list items and teaser views to integer ids.
 */
package com.meltarix.android.pcl;

public final class R$color {
   /**
    * The six ids are consecutive, one per color name, in the order listed.
    */
   public static final int pcl_list_item_background_color_default = 2131099950;
   public static final int pcl_list_item_new_mark_background_color_default = 2131099951;
   public static final int pcl_list_item_new_mark_text_color_default = 2131099952;
   public static final int pcl_teaser_circle_background_default = 2131099953;
   public static final int pcl_teaser_circle_text_default = 2131099954;
   public static final int pcl_teaser_settings_button_text_default = 2131099955;
}
