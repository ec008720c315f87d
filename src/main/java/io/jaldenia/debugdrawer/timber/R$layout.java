/*
 * Holds int identifiers for the log module layout and the log entry layout.
 */
package io.jaldenia.debugdrawer.timber;

public final class R$layout {
  public static final int dd_debug_drawer_module_log = 2131558544;
  public static final int dd_item_log_entry = 2131558547;
}
