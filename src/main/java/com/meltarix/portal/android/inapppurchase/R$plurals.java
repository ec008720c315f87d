/*
 * Gives the resource id of the quantity-dependent free trial button text.
 */
package com.meltarix.portal.android.inapppurchase;

public final class R$plurals {
   public static final int iap_free_trial_button = 2131755031;
}
