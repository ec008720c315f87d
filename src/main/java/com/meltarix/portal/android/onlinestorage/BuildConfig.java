package com.meltarix.portal.android.onlinestorage;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.meltarix.portal.android.onlinestorage.mailcom";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mailcom";
  public static final int VERSION_CODE = 38125;
  public static final String VERSION_NAME = "6.3.0";
  public static final String MFA_REDIRECT_URI_HOST = "authorization_code_grant";
  public static final String MFA_REDIRECT_URI_SCHEME = "com.mail.androidcloud.redirect";
}
