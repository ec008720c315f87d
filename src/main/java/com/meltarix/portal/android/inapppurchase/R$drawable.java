/*
 * Gives the resource id of the upsell crown icon drawable.
 */
package com.meltarix.portal.android.inapppurchase;

public final class R$drawable {
   public static final int ic_upsell_crown = 2131231319;
}
