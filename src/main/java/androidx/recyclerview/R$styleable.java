/*
 * Holds the styleable attribute table for RecyclerView and the indexes used to read each attribute
 * from the styled attribute values it yields.
 */
package androidx.recyclerview;

public final class R$styleable {
   /**
    * Twelve attribute ids in ascending order, and each index constant below is a position in this
    * array. For example, RecyclerView_spanCount = 10 selects 2130969504, so reordering the array
    * would make every index read a different attribute.
    */
   public static final int[] RecyclerView = new int[]{16842948, 16842987, 16842993, 2130969011, 2130969012, 2130969013, 2130969014, 2130969015, 2130969145, 2130969447, 2130969504, 2130969510};
   public static final int RecyclerView_android_clipToPadding = 1;
   public static final int RecyclerView_android_descendantFocusability = 2;
   public static final int RecyclerView_android_orientation = 0;
   public static final int RecyclerView_fastScrollEnabled = 3;
   public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
   public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
   public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
   public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
   public static final int RecyclerView_layoutManager = 8;
   public static final int RecyclerView_reverseLayout = 9;
   public static final int RecyclerView_spanCount = 10;
   public static final int RecyclerView_stackFromEnd = 11;
}
