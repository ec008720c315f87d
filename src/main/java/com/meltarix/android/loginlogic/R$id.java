/*
 * Gives the resource id of the txtMessage view for the loginlogic package.
 */
package com.meltarix.android.loginlogic;

public final class R$id {
   public static final int txtMessage = 2131362774;
}
