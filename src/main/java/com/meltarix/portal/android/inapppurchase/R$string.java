/*
 * Maps in-app purchase string names to integer ids, covering status labels, error messages, legal
 * text and price period units.
 */
package com.meltarix.portal.android.inapppurchase;

public final class R$string {
   public static final int iap_active = 2131886778;
   public static final int iap_bestseller = 2131886779;
   public static final int iap_error_already_purchased = 2131886780;
   public static final int iap_error_purchasing = 2131886781;
   public static final int iap_free_trial_conditions = 2131886782;
   /**
    * There are two legal text variants, one with a test period and one without, so a caller picks
    * the id that matches the offer being shown.
    */
   public static final int iap_legal_text_with_test_period = 2131886783;
   public static final int iap_legal_text_without_test_period = 2131886784;
   /**
    * Singular and plural period units have separate ids, for example iap_month and iap_months,
    * instead of sharing one plurals resource.
    */
   public static final int iap_month = 2131886786;
   public static final int iap_months = 2131886787;
   public static final int iap_no_trial_price = 2131886788;
   public static final int iap_premium_upgrade = 2131886789;
   public static final int iap_toolbar_subtitle = 2131886790;
   public static final int iap_week = 2131886791;
   public static final int iap_weeks = 2131886792;
   public static final int iap_year = 2131886793;
}
