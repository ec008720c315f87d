/*
 * Gives resource ids for the offset and pageMargin dimension values.
 */
package com.meltarix.portal.android.inapppurchase;

public final class R$dimen {
   public static final int offset = 2131165682;
   public static final int pageMargin = 2131165683;
}
