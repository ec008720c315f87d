/*
 * Maps view names for pcl list items and teaser views to the integer ids used to find those views
 * in their layouts.
 */
package com.meltarix.android.pcl;

public final class R$id {
   public static final int divider = 2131362146;
   /**
    * The six pclItem ids run consecutively from 2131362530 to 2131362535.
    */
   public static final int pclItemImageView = 2131362530;
   public static final int pclItemLeftButton = 2131362531;
   public static final int pclItemMarkNewView = 2131362532;
   public static final int pclItemRightButton = 2131362533;
   public static final int pclItemTextTextView = 2131362534;
   public static final int pclItemTitleTextView = 2131362535;
   /**
    * The seven teaser ids likewise run consecutively, from 2131362689 to 2131362695.
    */
   public static final int teaser_circleview = 2131362689;
   public static final int teaser_close = 2131362690;
   public static final int teaser_icon = 2131362691;
   public static final int teaser_imageview = 2131362692;
   public static final int teaser_settings_button = 2131362693;
   public static final int teaser_text = 2131362694;
   public static final int teaser_title = 2131362695;
}
