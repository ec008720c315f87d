/*
 * Maps the loginlogic package's string resource names to integer ids that are passed to resource
 * lookups. The constants are handles to the strings, not the strings themselves.
 */
package com.meltarix.android.loginlogic;

public final class R$string {
   public static final int error_ott_jump = 2131886707;
   public static final int mobile_context_path = 2131886826;
   public static final int restfs_auto_backup_api_key = 2131886904;
   public static final int xuiapp = 2131886916;
   public static final int xuiapp_feature_special = 2131886917;
}
