/*
 * Gives the resource id of the loginlogic progress bar layout with text.
 */
package com.meltarix.android.loginlogic;

public final class R$layout {
   public static final int progressbar_with_text_right = 2131558674;
}
