/*
 * Holds the pclListItem styleable attribute table and the indexes used to read its colors from
 * styled attribute values.
 */
package com.meltarix.android.pcl;

public final class R$styleable {
   /**
    * Thirteen consecutive attribute ids, and each index constant is a position in this array. For
    * example, pclListItem_pcl_item_title_text_color = 12 selects the last entry, 2130969391, so
    * the array order must stay fixed.
    */
   public static final int[] pclListItem = new int[]{2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391};
   public static final int pclListItem_pcl_item_background_color = 2;
   public static final int pclListItem_pcl_item_button_text_color = 3;
   public static final int pclListItem_pcl_item_button_text_highlight_color = 4;
   public static final int pclListItem_pcl_item_important_title_text_color = 6;
   public static final int pclListItem_pcl_item_new_mark_background_color = 7;
   public static final int pclListItem_pcl_item_new_mark_text_color = 8;
   public static final int pclListItem_pcl_item_separator_color = 9;
   public static final int pclListItem_pcl_item_title_text_color = 12;
}
