package com.meltarix.portal.android.inapppurchase.di;

import android.content.Context;

import com.meltarix.portal.android.inapppurchase.ProductsRepo;
import com.meltarix.portal.android.inapppurchase.api.InAppPurchaseApi;
import com.meltarix.portal.android.inapppurchase.billing.BillingClientProvider;
import com.meltarix.portal.android.inapppurchase.billing.PlayStoreDataFetcher;
import com.meltarix.portal.android.inapppurchase.cocos.CocosConfigurations;
import com.meltarix.portal.android.inapppurchase.cocos.ConfigValidator;
import com.meltarix.portal.android.inapppurchase.cocos.DownloadIAPConfigWorker;
import com.meltarix.portal.android.inapppurchase.cocos.FreeProductsProvider;
import com.meltarix.portal.android.inapppurchase.cocos.IapConfigurationDownloader;
import com.meltarix.portal.android.inapppurchase.cocos.entities.PlayStoreDetail;
import com.meltarix.portal.android.inapppurchase.tracking.TrackIapActionListener;
import com.meltarix.portal.android.inapppurchase.ui.InAppPurchaseViewModelFactory;

import java.util.Map;

import javax.annotation.processing.Generated;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;

/**
 * The library's dependency graph, built on InAppPurchaseModule and the instances bound in the
 * builder. Nothing is scoped: every injection gets new instances.
 */
@DaggerGenerated
@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://dagger.dev"
)
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class DaggerInAppPurchaseComponent {
  private DaggerInAppPurchaseComponent() {
  }

  public static InAppPurchaseComponent.Builder builder() {
    return new Builder();
  }

  private static final class Builder implements InAppPurchaseComponent.Builder {
    private Context bindContext;

    private OkHttpClient bindOkHttpInstance;

    private Map<String, PlayStoreDetail> bindFreeProducts;

    private CocosConfigurations bindCocosConfiguration;

    private TrackIapActionListener bindTrackIapActionListener;

    @Override
    public Builder bindContext(Context context) {
      this.bindContext = Preconditions.checkNotNull(context);
      return this;
    }

    @Override
    public Builder bindOkHttpInstance(OkHttpClient okHttpClient) {
      this.bindOkHttpInstance = Preconditions.checkNotNull(okHttpClient);
      return this;
    }

    @Override
    public Builder bindFreeProducts(Map<String, PlayStoreDetail> freeProducts) {
      this.bindFreeProducts = Preconditions.checkNotNull(freeProducts);
      return this;
    }

    @Override
    public Builder bindCocosConfiguration(CocosConfigurations cocosConfigurations) {
      this.bindCocosConfiguration = cocosConfigurations;
      return this;
    }

    @Override
    public Builder bindTrackIapActionListener(TrackIapActionListener trackIapActionListener) {
      this.bindTrackIapActionListener = trackIapActionListener;
      return this;
    }

    @Override
    public InAppPurchaseComponent build() {
      Preconditions.checkBuilderRequirement(bindContext, Context.class);
      Preconditions.checkBuilderRequirement(bindOkHttpInstance, OkHttpClient.class);
      Preconditions.checkBuilderRequirement(bindFreeProducts, Map.class);
      return new InAppPurchaseComponentImpl(bindContext, bindOkHttpInstance, bindFreeProducts, bindCocosConfiguration, bindTrackIapActionListener);
    }
  }

  private static final class InAppPurchaseComponentImpl implements InAppPurchaseComponent {
    private final Context bindContext;

    private final OkHttpClient bindOkHttpInstance;

    private final Map<String, PlayStoreDetail> bindFreeProducts;

    private final CocosConfigurations bindCocosConfiguration;

    private final TrackIapActionListener bindTrackIapActionListener;

    private InAppPurchaseComponentImpl(Context bindContextParam, OkHttpClient bindOkHttpInstanceParam,
        Map<String, PlayStoreDetail> bindFreeProductsParam,
        CocosConfigurations bindCocosConfigurationParam,
        TrackIapActionListener bindTrackIapActionListenerParam) {
      this.bindContext = bindContextParam;
      this.bindOkHttpInstance = bindOkHttpInstanceParam;
      this.bindFreeProducts = bindFreeProductsParam;
      this.bindCocosConfiguration = bindCocosConfigurationParam;
      this.bindTrackIapActionListener = bindTrackIapActionListenerParam;
    }

    private ProductsRepo productsRepo() {
      return new ProductsRepo(InAppPurchaseModule.provideIAPDatabase(bindContext), bindFreeProducts, InAppPurchaseModule.provideIoDispatcher());
    }

    private PlayStoreDataFetcher playStoreDataFetcher() {
      return new PlayStoreDataFetcher(new BillingClientProvider(bindContext));
    }

    private IapConfigurationDownloader iapConfigurationDownloader() {
      return new IapConfigurationDownloader(InAppPurchaseModule.provideCocosRequestExecutors(bindCocosConfiguration, bindOkHttpInstance), InAppPurchaseModule.provideIAPDatabase(bindContext), playStoreDataFetcher(), new ConfigValidator(new FreeProductsProvider(bindFreeProducts)), InAppPurchaseModule.provideIoDispatcher());
    }

    @Override
    public void inject(InAppPurchaseViewModelFactory factory) {
      injectInAppPurchaseViewModelFactory(factory);
    }

    @Override
    public void inject(InAppPurchaseApi api) {
      injectInAppPurchaseApi(api);
    }

    @Override
    public void inject(DownloadIAPConfigWorker worker) {
      injectDownloadIAPConfigWorker(worker);
    }

    private InAppPurchaseViewModelFactory injectInAppPurchaseViewModelFactory(
        InAppPurchaseViewModelFactory instance) {
      instance.productsRepo = productsRepo();
      instance.trackIapActionListener = bindTrackIapActionListener;
      return instance;
    }

    private InAppPurchaseApi injectInAppPurchaseApi(InAppPurchaseApi instance) {
      InAppPurchaseApi.database = InAppPurchaseModule.provideIAPDatabase(bindContext);
      InAppPurchaseApi.playStoreDataFetcher = playStoreDataFetcher();
      return instance;
    }

    private DownloadIAPConfigWorker injectDownloadIAPConfigWorker(DownloadIAPConfigWorker instance) {
      instance.downloader = iapConfigurationDownloader();
      return instance;
    }
  }
}
