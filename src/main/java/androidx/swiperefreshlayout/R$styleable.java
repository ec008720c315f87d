/*
 * Declares the one-entry styleable table for SwipeRefreshLayout, whose only attribute is read at
 * index zero.
 */
package androidx.swiperefreshlayout;

public final class R$styleable {
   public static final int[] SwipeRefreshLayout = new int[]{2130969543};
   public static final int SwipeRefreshLayout_swipeRefreshLayoutProgressSpinnerBackgroundColor = 0;
}
