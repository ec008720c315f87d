/*
 * Maps view names used by the in-app purchase screens to integer ids for finding views.
 */
package com.meltarix.portal.android.inapppurchase;

public final class R$id {
   public static final int compose_view = 2131362032;
   public static final int snackbar_action = 2131362627;
   public static final int snackbar_text = 2131362629;
   /**
    * Same value as toolbar in the forceupdate id table, so both names refer to one id.
    */
   public static final int toolbar = 2131362737;
   public static final int toolbar_subtitle = 2131362739;
   public static final int toolbar_title = 2131362740;
   public static final int viewPager = 2131362786;
   public static final int viewPagerIndicator = 2131362787;
}
