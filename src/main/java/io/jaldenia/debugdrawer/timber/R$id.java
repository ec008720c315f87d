/*
 * Holds int view identifiers for the log button and the level, message and tag texts.
 */
package io.jaldenia.debugdrawer.timber;

public final class R$id {
  public static final int dd_button_log = 2131362073;
  public static final int dd_text_log_level = 2131362093;
  public static final int dd_text_log_message = 2131362094;
  public static final int dd_text_log_tag = 2131362095;
}
