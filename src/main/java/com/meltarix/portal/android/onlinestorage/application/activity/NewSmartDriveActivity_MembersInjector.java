/*
 * Assigns the three injected fields of a NewSmartDriveActivity from providers stored at
 * construction; each injectMembers call takes a value from every provider, in field order, and
 * overwrites the fields.
 */
package com.meltarix.portal.android.onlinestorage.application.activity;

import com.meltarix.portal.android.onlinestorage.application.modules.ModulesManager;
import com.meltarix.portal.android.onlinestorage.application.ratingdialog.AppStats;
import com.meltarix.portal.android.onlinestorage.application.ratingdialog.RatingDialogManager;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class NewSmartDriveActivity_MembersInjector implements MembersInjector<NewSmartDriveActivity> {
  private final Provider<ModulesManager> modulesManagerProvider;

  private final Provider<AppStats> appStatsProvider;

  private final Provider<RatingDialogManager> ratingDialogManagerProvider;

  public NewSmartDriveActivity_MembersInjector(Provider<ModulesManager> modulesManagerProvider,
      Provider<AppStats> appStatsProvider, Provider<RatingDialogManager> ratingDialogManagerProvider) {
    this.modulesManagerProvider = modulesManagerProvider;
    this.appStatsProvider = appStatsProvider;
    this.ratingDialogManagerProvider = ratingDialogManagerProvider;
  }

  @Override
  public void injectMembers(NewSmartDriveActivity instance) {
    // Direct field writes, so the fields must be visible to this package and are set on an
    // instance that already exists.
    instance.modulesManager = modulesManagerProvider.get();
    instance.appStats = appStatsProvider.get();
    instance.ratingDialogManager = ratingDialogManagerProvider.get();
  }
}
