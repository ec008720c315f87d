/*
 * Maps view names used by the forceupdate package to integer resource ids.
 */
package com.meltarix.android.forceupdate;

public final class R$id {
   public static final int buttonCancel = 2131361957;
   public static final int buttonLater = 2131361958;
   public static final int buttonUpdate = 2131361961;
   /**
    * Same value as toolbar in the inapppurchase id table, so both names refer to one id.
    */
   public static final int toolbar = 2131362737;
   public static final int updateText = 2131362780;
}
