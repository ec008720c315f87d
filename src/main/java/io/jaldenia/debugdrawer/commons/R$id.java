/*
 * Declares int identifiers for the build and device info views. As static final compile-time
 * constants, their values are copied into each class that reads them, so callers must be
 * recompiled if a value changes.
 */
package io.jaldenia.debugdrawer.commons;

public final class R$id {
  /**
   * Values rise by one per field, in alphabetical order of name.
   */
  public static final int dd_debug_build_code = 2131362074;
  public static final int dd_debug_build_name = 2131362075;
  public static final int dd_debug_build_package = 2131362076;
  public static final int dd_debug_device_api = 2131362077;
  public static final int dd_debug_device_density = 2131362078;
  public static final int dd_debug_device_make = 2131362079;
  public static final int dd_debug_device_model = 2131362080;
  public static final int dd_debug_device_release = 2131362081;
  public static final int dd_debug_device_resolution = 2131362082;
}
