/*
 * Sets the receiver's modulesManager field from its provider each time injectMembers runs. The
 * assignment is direct, so the field must stay accessible within this package.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking;

import com.meltarix.portal.android.onlinestorage.application.modules.ModulesManager;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class IntervalTrackingReceiver_MembersInjector implements MembersInjector<IntervalTrackingReceiver> {
  private final Provider<ModulesManager> modulesManagerProvider;

  public IntervalTrackingReceiver_MembersInjector(Provider<ModulesManager> modulesManagerProvider) {
    this.modulesManagerProvider = modulesManagerProvider;
  }

  @Override
  public void injectMembers(IntervalTrackingReceiver instance) {
    instance.modulesManager = modulesManagerProvider.get();
  }
}
