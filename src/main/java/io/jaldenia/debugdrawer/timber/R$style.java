/*
 * Holds a single int identifier for the Theme_AppCompat style, as a compile-time constant.
 */
package io.jaldenia.debugdrawer.timber;

public final class R$style {
  public static final int Theme_AppCompat = 2131952218;
}
