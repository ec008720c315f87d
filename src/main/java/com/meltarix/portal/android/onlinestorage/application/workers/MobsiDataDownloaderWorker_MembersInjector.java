/*
 * Sets the worker's injected field from a provider. The component calls injectMembers, which
 * fetches a downloader and writes it straight into the package-private field.
 */
package com.meltarix.portal.android.onlinestorage.application.workers;

import com.meltarix.portal.android.onlinestorage.application.account.mobsi.MobsiDataDownloader;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger-generated style injector that sets the worker's field from its provider.
 */
public final class MobsiDataDownloaderWorker_MembersInjector implements MembersInjector<MobsiDataDownloaderWorker> {
  private final Provider<MobsiDataDownloader> mobsiDataDownloaderProvider;

  public MobsiDataDownloaderWorker_MembersInjector(
      Provider<MobsiDataDownloader> mobsiDataDownloaderProvider) {
    this.mobsiDataDownloaderProvider = mobsiDataDownloaderProvider;
  }

  public static MembersInjector<MobsiDataDownloaderWorker> create(
      Provider<MobsiDataDownloader> mobsiDataDownloaderProvider) {
    return new MobsiDataDownloaderWorker_MembersInjector(mobsiDataDownloaderProvider);
  }

  @Override
  public void injectMembers(MobsiDataDownloaderWorker instance) {
    // The provider is asked on every call, so each injected worker gets whatever instance the
    // provider hands out at that moment.
    injectMobsiDataDownloader(instance, mobsiDataDownloaderProvider.get());
  }

  public static void injectMobsiDataDownloader(MobsiDataDownloaderWorker instance,
      MobsiDataDownloader mobsiDataDownloader) {
    // This direct write works because the field is package-private and this class is in the same
    // package.
    instance.mobsiDataDownloader = mobsiDataDownloader;
  }
}
