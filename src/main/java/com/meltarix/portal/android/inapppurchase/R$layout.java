/*
 * Gives resource ids for the in-app purchase activity layout and the product card layout.
 */
package com.meltarix.portal.android.inapppurchase;

public final class R$layout {
   public static final int activity_in_app_purchase = 2131558428;
   public static final int product_card = 2131558673;
}
