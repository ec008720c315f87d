/*
 * Holds two int layout identifiers, for the build and device modules.
 */
package io.jaldenia.debugdrawer.commons;

public final class R$layout {
  public static final int dd_debug_drawer_module_build = 2131558542;
  public static final int dd_debug_drawer_module_device = 2131558543;
}
