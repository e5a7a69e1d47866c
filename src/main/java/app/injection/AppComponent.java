/*
 * Builds and holds the dependency graph for the application: a root component whose providers
 * create shared objects on demand, and child components for retained activity state, activities,
 * fragments, ViewModels and services that all read from the root. In each component, a
 * SwitchingProvider's integer id selects a case in its get() switch. All root providers but two
 * are wrapped in DoubleCheck, so they keep their first result. builder() returns a Builder that
 * needs the ApplicationContextModule before build(), which constructs the root and runs
 * initialize() to wire every provider before any is read. Child components are made through
 * builders that carry the parent instances.
 */
package app.injection;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import java.util.Map;
import java.util.Set;

import actions.ButtonActions;

import api.ApiConfig;
import app.api.AuthService;
import app.api.AuthStore;
import app.api.ConfigService;
import app.api.ContentService;
import app.api.NetworkContext;
import app.api.NetworkResponseHandler;
import app.api.PageService;
import app.api.PlaybackService;
import app.api.PurchaseService;

import authentication.AuthenticationActivityMembersInjector;

import app.auth.AuthBaseFragment;
import authpages.AuthBaseFragmentMembersInjector;

import beacon.BeaconWorkerFactory;
import beacon.BeaconWorkerMembersInjector;


import bootstrap.BootstrapActivityMembersInjector;

import app.secure.CacheStore;


import config.AppConfig;
import config.ServerConfig;

import consent.ConsentManager;

import deeplink.DeeplinkResolver;

import deleteuser.DeleteUserFragmentMembersInjector;

import app.di.ApiClientProvider;
import app.di.ApiKeyProvider;
import app.di.ApiSecretProvider;
import app.di.ApiServiceProvider;
import app.di.AppModule;
import app.di.AuthProvider;
import app.di.BaseUrlProvider;
import app.di.BuildTypeProvider;
import app.di.CacheProvider;
import app.di.ClientProvider;
import app.di.ConfigMapProvider;
import app.di.ConfigProvider;
import app.di.ConfigValueProvider;
import app.di.DeviceIdProvider;
import app.di.FlavorProvider;
import app.di.LoggingInterceptorProvider;
import app.di.OkHttpClientProvider;
import app.di.PlayerConfigProvider;
import app.di.PreferencesProvider;
import app.di.RepositoryProvider;
import app.di.RequestHeaderProvider;
import app.di.RetrofitProvider;
import app.di.SessionStoreProvider;
import app.di.SettingsProvider;

import tv.accedo.one.app.dialogs.OneDialogFragment;
import app.dialogs.QrCodeDialogFragment;
import app.dialogs.HiltFragmentMembersInjector;
import app.dialogs.LegalDialogMembersInjector;
import app.dialogs.StillWatchingDialogFragment;

import downloads.DownloadsFragmentMembersInjector;

import app.epg.EpgDetailsFragmentMembersInjector;
import app.epg.EpgFragmentMembersInjector;



import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;

import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;

import androidx.hilt.work.HiltWorkerFactory;
import androidx.hilt.work.WorkerAssistedFactory;
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;

import okhttp3.OkHttpClient;

import app.iap.IapDialogFragment;
import iap.IapDialogFragmentMembersInjector;
import iap.IapFragmentMembersInjector;
import iap.IapValidationServiceMembersInjector;

import javax.inject.Provider;


import more.MoreFragmentMembersInjector;
import more.MoreItemsFragmentMembersInjector;

import app.navigation.NavigationListener;

import okhttp3.logging.HttpLoggingInterceptor;

import app.pageargs.PageFragmentMembersInjector;


import playback.VideoPlayerActivityMembersInjector;
import playback.VideoPlayerFragmentMembersInjector;

import retrofit2.Converter;

import app.player.PluginLoader;

import parser.AppPreferences;

import programlist.ProgramListFragmentMembersInjector;

import register.RegistrationFragmentMembersInjector;

import app.repository.AuthRepository;
import app.repository.AuthTveRepository;
import app.repository.AuthUiRepository;
import app.repository.BeaconRepository;
import app.repository.BillingRepository;
import app.repository.ConfigRepository;
import app.repository.ContentRepository;
import app.repository.DynamicUiRepository;
import app.repository.EpgRepository;
import app.repository.PlaybackRepository;
import app.repository.UserRepository;

import restorepurchase.RestorePurchaseFragmentMembersInjector;

import search.SearchFragmentMembersInjector;

import app.prinetia.PrineTiaMembersInjector;

import tvedelegated.TveDelegatedFragmentMembersInjector;

import garvetec.ProvidersFragmentMembersInjector;
import garvetec.TabsFragmentMembersInjector;
import garvetec.WebViewFragmentMembersInjector;

import user.UserAssetsFragmentMembersInjector;

import app.userdata.BillingDataStore;
import app.userdata.PreferencesDataStore;
import app.userdata.UserDataStore;

import tv.accedo.one.app.FireTvCapabilityRequestReceiver;
import tv.accedo.one.app.OneApplication;
import tv.accedo.one.app.authentication.AuthenticationActivity;
import tv.accedo.one.app.authentication.SharedViewModel;
import tv.accedo.one.app.authentication.pages.AuthWelcomeFragment;
import tv.accedo.one.app.authentication.pages.deleteuser.DeleteUserAccountViewModel;
import tv.accedo.one.app.authentication.pages.deleteuser.DeleteUserFragment;
import tv.accedo.one.app.authentication.pages.forgotpassword.ForgotPasswordFragment;
import tv.accedo.one.app.authentication.pages.forgotpassword.ForgotPasswordViewModel;
import tv.accedo.one.app.authentication.pages.login.LoginFragment;
import tv.accedo.one.app.authentication.pages.login.LoginViewModel;
import tv.accedo.one.app.authentication.pages.login.tve.delegated.TveDelegatedLoginFragment;
import tv.accedo.one.app.authentication.pages.login.tve.delegated.TveDelegatedLoginViewModel;
import tv.accedo.one.app.authentication.pages.login.tve.integrated.TveIntegratedLoginProvidersFragment;
import tv.accedo.one.app.authentication.pages.login.tve.integrated.TveIntegratedLoginProvidersViewModel;
import tv.accedo.one.app.authentication.pages.login.tve.integrated.TveIntegratedLoginTabsFragment;
import tv.accedo.one.app.authentication.pages.login.tve.integrated.TveIntegratedLoginTabsViewModel;
import tv.accedo.one.app.authentication.pages.login.tve.integrated.TveIntegratedLoginViewModel;
import tv.accedo.one.app.authentication.pages.login.tve.integrated.TveIntegratedLoginWebViewFragment;
import tv.accedo.one.app.authentication.pages.login.tve.integrated.TveIntegratedLoginWebViewViewModel;
import tv.accedo.one.app.authentication.pages.register.RegistrationFragment;
import tv.accedo.one.app.authentication.pages.register.RegistrationViewModel;
import tv.accedo.one.app.authentication.pages.prinetia.PrineTiaFragment;
import tv.accedo.one.app.authentication.pages.prinetia.PrineTiaViewModel;
import tv.accedo.one.app.beacon.BeaconWorker;
import tv.accedo.one.app.bootstrap.BootstrapActivity;
import tv.accedo.one.app.bootstrap.BootstrapViewModel;
import tv.accedo.one.app.cast.CastViewModel;
import tv.accedo.one.app.diagnostic.DiagnosticDialogFragment;
import tv.accedo.one.app.diagnostic.PlatformDetailsFragment;
import tv.accedo.one.app.diagnostic.UiTestFragment;
import tv.accedo.one.app.dialogs.OneLegalDialogFragment;
import tv.accedo.one.app.downloads.DownloadsFragment;
import tv.accedo.one.app.epg.EpgDetailsFragment;
import tv.accedo.one.app.epg.EpgFragment;
import tv.accedo.one.app.iap.IAPFragment;
import tv.accedo.one.app.iap.IAPValidationService;
import tv.accedo.one.app.iap.billing.BillingViewModel;
import tv.accedo.one.app.iap.restore.RestorePurchaseFragment;
import tv.accedo.one.app.iap.restore.RestorePurchaseViewModel;
import tv.accedo.one.app.more.MoreFragment;
import tv.accedo.one.app.more.MoreItemsFragment;
import tv.accedo.one.app.navigation.views.BottomNavigationController;
import tv.accedo.one.app.page.PageFragment;
import tv.accedo.one.app.page.PageViewModel;
import tv.accedo.one.app.personalisation.PersonalisationDialogFragment;
import tv.accedo.one.app.personalisation.PersonalisationViewModel;
import tv.accedo.one.app.playback.VideoPlayerActivity;
import tv.accedo.one.app.playback.VideoPlayerFragment;
import tv.accedo.one.app.playback.VideoPlayerViewModel;
import tv.accedo.one.app.programlist.ProgramListFragment;
import tv.accedo.one.app.programlist.ProgramListViewModel;
import tv.accedo.one.app.search.SearchFragment;
import tv.accedo.one.app.search.SearchViewModel;
import tv.accedo.one.app.user.UserAssetsFragment;
import tv.accedo.one.app.user.UserAssetsViewModel;
import tv.accedo.one.core.analytics.OneAnalytics;
import tv.accedo.one.core.plugins.interfaces.DownloadManager;
import tv.accedo.one.core.plugins.interfaces.IapPlugin;

/**
 * Root Hilt component of the application together with its activity-retained, activity, fragment,
 * view model and service subcomponents.
 */
public final class AppComponent {

    /** Entry point for constructing the root component. */
    public static Builder builder() {
        return new Builder();
    }

    /** Builder that takes the application context module the root component needs. */
    public static final class Builder {
        /**
         * Stays null until applicationContextModule(...) is called. build() checks it, so a
         * builder that never received a module cannot produce a component.
         */
        public ApplicationContextModule applicationContextModule;

        public Builder() {
        }

        /**
         * Rejects null at once through Preconditions.checkNotNull and returns this builder so
         * calls can be chained. A second call replaces the module stored by the first.
         */
        public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
            this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
            return this;
        }

        /**
         * Each call creates a new, independent AppComponentImpl with its own provider fields and
         * DoubleCheck caches. Two build() calls on one builder therefore yield two separate sets
         * of singletons that share only the module passed in.
         */
        public AppSearchBase build() {
            Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
            return new AppComponentImpl(applicationContextModule);
        }
    }

    /**
     * Root graph. Every provider field below is assigned once in initialize() and is later read by
     * the SwitchingProvider cases, the child components and the entry-point methods. The fields
     * are public and not final. Reassigning one after construction would split the graph, because
     * objects that were already handed a Provider keep the old one.
     */
    public static final class AppComponentImpl extends AppSearchBase {
        /**
         * Source of the Application passed to most constructors. Each case calls
         * ApplicationContextModule_ProvideApplicationFactory.provideApplication on this module at
         * build time instead of keeping the result in a field.
         */
        public final ApplicationContextModule applicationContextModule;

        /**
         * Self-reference passed to every SwitchingProvider, so that get() reads the provider
         * fields when it runs rather than when the provider is created. All fields are set by the
         * end of initialize(), and initialize() itself never calls get().
         */
        public final AppComponentImpl appComponentImpl = this;

        public Provider<UserDataStore> provideUserDataStoreProvider;

        /**
         * Holds the Converter.Factory that becomes the first argument of NetworkContext (case 4).
         * Case 5 builds it from the AppPreferences produced by case 6.
         */
        public Provider<Converter.Factory> providePlayerSettingsProvider;

        /**
         * Holds the single AppPreferences instance from case 6. Besides case 5 it feeds the config
         * service (case 26), AuthRepository (case 12) and the Search and UserAssets ViewModels.
         */
        public Provider<AppPreferences> providePlayerSessionManagerProvider;

        public Provider<ApiConfig> apiConfigProvider;

        public Provider<PreferencesDataStore> preferencesDataStoreProvider;

        /**
         * ConfigRepository binding, read by many injectors in this document. It starts as an empty
         * DelegateFactory and receives its DoubleCheck delegate near the end of initialize().
         */
        public Provider<ConfigRepository> providesProvider;

        public Provider<AppConfig> provideConfigProvider;

        public Provider<HttpLoggingInterceptor> provideLoggingInterceptorProvider;

        /**
         * First of two OkHttpClient singletons, built by case 8 through OkHttpClientProvider and
         * passed into NetworkContext. The second, retrofitInstanceProvider2, is built by case 18
         * from the same kinds of inputs, with its own ServerConfig, and feeds only the purchase
         * service.
         */
        public Provider<OkHttpClient> retrofitInstanceProvider;

        /**
         * One NetworkContext (case 4), shared by the objects built in cases 3, 14, 17, 22, 24, 26
         * and 39.
         */
        public Provider<NetworkContext> networkContextProvider;

        public Provider<AuthStore> authStoreProvider;

        public Provider<Long> providesProvider2;

        public Provider<AuthService> getAuthServiceProvider;

        /**
         * UserRepository binding. As a DelegateFactory, this Provider object can be handed out
         * before its real provider is attached further down in initialize(). For example,
         * createSessionManager() and AuthRepository receive it.
         */
        public Provider<UserRepository> userRepositoryProvider;

        public Provider<BillingDataStore> billingDataStoreProvider;

        public Provider<OkHttpClient> retrofitInstanceProvider2;

        public Provider<PurchaseService> getPurchaseServiceProvider;

        public Provider<ContentService> getContentServiceProvider;

        /**
         * AuthRepository binding, also a DelegateFactory. It is passed by value into
         * ContentRepository, PlaybackRepository, UserRepository, BillingRepository and several
         * ViewModels, so the first get() of any of those builds AuthRepository as well.
         */
        public Provider<AuthRepository> authRepositoryProvider;

        public Provider<ContentRepository> contentRepositoryProvider;

        public Provider<PlaybackService> getPlaybackServiceProvider;

        public Provider<PlaybackRepository> playbackRepositoryProvider;

        public Provider<PluginLoader> pluginLoaderProvider;

        public Provider<IapPlugin> iapPluginProvider;

        public Provider<BillingRepository> billingRepositoryProvider;

        public Provider<DownloadManager> downloadManagerProvider;

        public Provider<ConfigService> getConfigServiceProvider;

        public Provider<CacheStore> cacheStoreProvider;

        public Provider<BeaconRepository> beaconRepositoryProvider;

        /**
         * Typed as Provider<Object>, but it holds the WorkerAssistedFactory made by case 28, and
         * getWorkerFactoryMap() casts it back. SingleCheck keeps one factory per component without
         * the locking that DoubleCheck uses.
         */
        public Provider<Object> getWorkerFactoryMapProvider;

        public Provider<OneAnalytics> analyticsProvider;

        public Provider<DeeplinkResolver> deeplinkResolverProvider;

        public Provider<EpgRepository> epgRepositoryProvider;

        public Provider<NavigationListener.NavigationListenerFactory> navigationListenerFactoryProvider;

        public Provider<BottomNavigationController> bottomNavigationControllerProvider;

        public Provider<ConsentManager> consentManagerProvider;

        public Provider<ButtonActions> buttonActionsProvider;

        public Provider<AuthUiRepository> authUiRepositoryProvider;

        public Provider<DynamicUiRepository> dynamicUiRepositoryProvider;

        public Provider<PageService> getPageServiceProvider;

        public Provider<AuthTveRepository> authTveRepositoryProvider;

        /**
         * Stores the module before initialize() runs, because the SwitchingProviders created there
         * read applicationContextModule through the shared component reference.
         */
        public AppComponentImpl(ApplicationContextModule applicationContextModuleParam) {
            this.applicationContextModule = applicationContextModuleParam;
            initialize(applicationContextModuleParam);

        }

        /**
         * Builds a fresh ServerConfig on each call. Cases 8 and 18 call it, and their DoubleCheck
         * wrappers limit it to one run for each client. The ConfigRepository is passed as a
         * Provider rather than a value, so creating the ServerConfig does not build the
         * repository. One call evaluates resolveCountry() twice: once directly, and once inside
         * resolveBaseUrl().
         */
        public final ServerConfig getApiService() {
            return new ServerConfig(ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationContextModule), preferencesDataStoreProvider.get(), providesProvider, resolveCountry(), resolveBaseUrl());
        }

        /**
         * Returns a new HiltWorkerFactory on every call, backed by the map from
         * getWorkerFactoryMap(). Creating it calls get() on no provider, so no repository is built
         * here.
         */
        public final HiltWorkerFactory getWorkerFactory() {
            return WorkerFactoryModule_ProvideFactoryFactory.provideFactory(getWorkerFactoryMap());
        }

        /**
         * Fills three members of the receiver and returns the same instance. The values are the
         * UserDataStore singleton, the String from BuildTypeProvider and the ConfigRepository
         * singleton. If nothing has asked for ConfigRepository yet, it is built here.
         */
        public final FireTvCapabilityRequestReceiver injectFireTvCapabilityRequestReceiver(FireTvCapabilityRequestReceiver fireTvCapabilityRequestReceiver) {
            FireTvCapabilityRequestReceiverMembersInjector.injectSessionManager(fireTvCapabilityRequestReceiver, provideUserDataStoreProvider.get());
            FireTvCapabilityRequestReceiverMembersInjector.injectReceiverKey(fireTvCapabilityRequestReceiver, BuildTypeProvider.provideBuildType());
            FireTvCapabilityRequestReceiverMembersInjector.injectCapabilityProvider(fireTvCapabilityRequestReceiver, providesProvider.get());
            return fireTvCapabilityRequestReceiver;
        }

        /**
         * Creates every root provider without calling get(), so no application object is built
         * here. Order matters only for the three DelegateFactory fields. Each must receive
         * setDelegate exactly once before its first get(): Dagger's DelegateFactory rejects a
         * second delegate and a get() made before any delegate is set. The other lines could be
         * reordered, because SwitchingProvider reads the fields lazily.
         */
        public final void initialize(final ApplicationContextModule applicationContextModuleParam) {
            // DoubleCheck keeps the first UserDataStore built by case 0 and returns it on every
            // later get(), on any thread. The same caching applies to each DoubleCheck field
            // below.
            this.provideUserDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<UserDataStore>(appComponentImpl, 0));
            this.providePlayerSessionManagerProvider = DoubleCheck.provider(new SwitchingProvider<AppPreferences>(appComponentImpl, 6));
            this.providePlayerSettingsProvider = DoubleCheck.provider(new SwitchingProvider<Converter.Factory>(appComponentImpl, 5));
            this.apiConfigProvider = DoubleCheck.provider(new SwitchingProvider<ApiConfig>(appComponentImpl, 7));
            this.preferencesDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<PreferencesDataStore>(appComponentImpl, 9));
            // Repositories that depend on each other start as delegates and are bound further down.
            this.providesProvider = new DelegateFactory<>();
            this.provideConfigProvider = DoubleCheck.provider(new SwitchingProvider<AppConfig>(appComponentImpl, 11));
            this.provideLoggingInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<HttpLoggingInterceptor>(appComponentImpl, 10));
            this.retrofitInstanceProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(appComponentImpl, 8));
            // The first get() here builds the network stack in argument order. That is the
            // Converter.Factory (case 5, after case 6), then ApiConfig (7), then the OkHttpClient
            // (8). Case 8 in turn needs PreferencesDataStore (9) and the logging interceptor (10,
            // built from the AppConfig of case 11).
            this.networkContextProvider = DoubleCheck.provider(new SwitchingProvider<NetworkContext>(appComponentImpl, 4));
            this.authStoreProvider = DoubleCheck.provider(new SwitchingProvider<AuthStore>(appComponentImpl, 3));
            // Left unscoped on purpose: each get() calls provideBaseTime() again and boxes a new
            // Long. Consumers such as the EPG fragments, ProgramListViewModel,
            // PrineTiaViewModel, EpgRepository, PluginLoader and AuthRepository receive
            // the Provider itself, so every read gets a fresh value. Wrapping it in DoubleCheck
            // would freeze it at the first value read.
            this.providesProvider2 = new SwitchingProvider<Long>(appComponentImpl, 13);
            // Case 14 builds the AuthService through SessionStoreProvider from the shared
            // NetworkContext. AuthUiRepository, AuthTveRepository and AuthRepository all read this
            // same instance.
            this.getAuthServiceProvider = DoubleCheck.provider(new SwitchingProvider<AuthService>(appComponentImpl, 14));
            this.userRepositoryProvider = new DelegateFactory<>();
            this.billingDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<BillingDataStore>(appComponentImpl, 15));
            this.retrofitInstanceProvider2 = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(appComponentImpl, 18));
            this.getPurchaseServiceProvider = DoubleCheck.provider(new SwitchingProvider<PurchaseService>(appComponentImpl, 17));
            this.getContentServiceProvider = DoubleCheck.provider(new SwitchingProvider<ContentService>(appComponentImpl, 22));
            this.authRepositoryProvider = new DelegateFactory<>();
            // ContentRepository (case 21) calls authRepositoryProvider.get() while it is built.
            // Its first construction therefore also builds AuthRepository and, through that,
            // ConfigRepository.
            this.contentRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ContentRepository>(appComponentImpl, 21));
            this.getPlaybackServiceProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackService>(appComponentImpl, 24));
            this.playbackRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackRepository>(appComponentImpl, 23));
            // PluginLoader (case 20) takes ConfigRepository, ContentRepository and
            // PlaybackRepository by value. Building it therefore pulls in those three, plus
            // AuthRepository, unless they already exist.
            this.pluginLoaderProvider = DoubleCheck.provider(new SwitchingProvider<PluginLoader>(appComponentImpl, 20));
            this.iapPluginProvider = DoubleCheck.provider(new SwitchingProvider<IapPlugin>(appComponentImpl, 19));
            this.billingRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<BillingRepository>(appComponentImpl, 16));
            this.downloadManagerProvider = DoubleCheck.provider(new SwitchingProvider<DownloadManager>(appComponentImpl, 25));
            // Attaches the real AuthRepository provider. AuthRepository takes UserRepository,
            // BillingRepository and DownloadManager only as Providers. UserRepository and
            // BillingRepository call authRepositoryProvider.get() when built, and DownloadManager
            // reaches AuthRepository through PluginLoader and ContentRepository. Passing any of
            // the three by value would make each construction start the other again and recurse.
            DelegateFactory.setDelegate(this.authRepositoryProvider, DoubleCheck.provider(new SwitchingProvider<AuthRepository>(appComponentImpl, 12)));
            // UserRepository (case 2) takes AuthRepository by value, so its first get() also
            // builds AuthRepository and the NetworkContext behind AuthStore. IapPlugin reaches it
            // only as a Provider.
            DelegateFactory.setDelegate(this.userRepositoryProvider, DoubleCheck.provider(new SwitchingProvider<UserRepository>(appComponentImpl, 2)));
            this.getConfigServiceProvider = DoubleCheck.provider(new SwitchingProvider<ConfigService>(appComponentImpl, 26));
            this.cacheStoreProvider = DoubleCheck.provider(new SwitchingProvider<CacheStore>(appComponentImpl, 27));
            // After this call, the first get() of ConfigRepository builds its arguments in order.
            // Those are a new NetworkResponseHandler, the config service of case 26 (which needs
            // AppPreferences and NetworkContext), the CacheStore, the PreferencesDataStore and
            // ApiConfig, and finally the value from FlavorProvider.
            DelegateFactory.setDelegate(this.providesProvider, DoubleCheck.provider(new SwitchingProvider<ConfigRepository>(appComponentImpl, 1)));
            this.beaconRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<BeaconRepository>(appComponentImpl, 29));
            // Only the factory object is kept. Each create() call on it still builds and injects a
            // new BeaconWorker.
            this.getWorkerFactoryMapProvider = SingleCheck.provider(new SwitchingProvider<Object>(appComponentImpl, 28));
            this.analyticsProvider = DoubleCheck.provider(new SwitchingProvider<OneAnalytics>(appComponentImpl, 30));
            this.deeplinkResolverProvider = DoubleCheck.provider(new SwitchingProvider<DeeplinkResolver>(appComponentImpl, 31));
            this.epgRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<EpgRepository>(appComponentImpl, 33));
            this.navigationListenerFactoryProvider = DoubleCheck.provider(new SwitchingProvider<NavigationListener.NavigationListenerFactory>(appComponentImpl, 34));
            // BottomNavigationController (case 32) takes ConfigRepository, EpgRepository and the
            // NavigationListenerFactory by value. The factory itself receives EpgRepository only
            // as a Provider.
            this.bottomNavigationControllerProvider = DoubleCheck.provider(new SwitchingProvider<BottomNavigationController>(appComponentImpl, 32));
            this.consentManagerProvider = DoubleCheck.provider(new SwitchingProvider<ConsentManager>(appComponentImpl, 35));
            this.buttonActionsProvider = DoubleCheck.provider(new SwitchingProvider<ButtonActions>(appComponentImpl, 36));
            this.authUiRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuthUiRepository>(appComponentImpl, 37));
            this.getPageServiceProvider = DoubleCheck.provider(new SwitchingProvider<PageService>(appComponentImpl, 39));
            this.dynamicUiRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DynamicUiRepository>(appComponentImpl, 38));
            this.authTveRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuthTveRepository>(appComponentImpl, 40));
        }

        /**
         * Field-injects a worker that case 28 has just created through BeaconWorkerFactory, then
         * returns the same worker. The ConfigRepository, BeaconRepository and PlaybackRepository
         * singletons are each built on first use.
         */
        public final BeaconWorker injectBeaconWorker(BeaconWorker beaconWorker) {
            BeaconWorkerMembersInjector.injectConfigRepository(beaconWorker, providesProvider.get());
            BeaconWorkerMembersInjector.injectBeaconRepository(beaconWorker, beaconRepositoryProvider.get());
            BeaconWorkerMembersInjector.injectPlaybackRepository(beaconWorker, playbackRepositoryProvider.get());
            return beaconWorker;
        }

        /**
         * Maps the worker's fully qualified class name to its factory provider. HiltWorkerFactory
         * looks up factories by that string, so the key must equal the BeaconWorker class name
         * exactly. A worker class whose name is not a key gets no factory from this map. The raw
         * Provider cast is unchecked and holds because case 28 returns a WorkerAssistedFactory.
         */
        public final Map<String, Provider<WorkerAssistedFactory<? extends ListenableWorker>>> getWorkerFactoryMap() {
            return ImmutableMap.<String, Provider<WorkerAssistedFactory<? extends ListenableWorker>>>of("tv.accedo.one.app.beacon.BeaconWorker", (Provider) getWorkerFactoryMapProvider);
        }

        /**
         * Unscoped. Every call asks ConfigMapProvider for a config map and passes it, with the
         * application, to RequestHeaderProvider. The String result feeds ServerConfig and
         * resolveBaseUrl().
         */
        public final String resolveCountry() {
            return RequestHeaderProvider.provideRequestHeader(ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationContextModule), ConfigMapProvider.provideConfigMap());
        }

        /**
         * Looks up a value in a config map using the String from resolveCountry(), so one call
         * runs provideConfigMap twice and provideRequestHeader once. Its result goes to
         * ServerConfig and to the application's injectVersionName.
         */
        public final String resolveBaseUrl() {
            return ConfigValueProvider.provideConfigValue(ConfigMapProvider.provideConfigMap(), resolveCountry());
        }

        /**
         * Returns a new NetworkResponseHandler on every call. Ten cases of the root
         * SwitchingProvider call it, so each of those singletons holds its own handler.
         * UserRepository and AuthRepository go in as Providers, and this method calls get() on
         * neither. That is what lets those two repositories take a handler while they are
         * themselves being built.
         */
        public final NetworkResponseHandler createSessionManager() {
            return new NetworkResponseHandler(ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationContextModule), userRepositoryProvider, authRepositoryProvider);
        }

        /**
         * Entry point for application injection. It forwards to the application injector below and
         * discards the returned instance.
         */
        @Override
        public void injectApplication(OneApplication oneApplication) {
            injectOneApplication(oneApplication);
        }

        /**
         * Entry point for the broadcast receiver. It forwards to the receiver injector above and
         * discards the returned instance.
         */
        @Override
        public void injectReceiver(FireTvCapabilityRequestReceiver fireTvCapabilityRequestReceiver) {
            injectFireTvCapabilityRequestReceiver(fireTvCapabilityRequestReceiver);
        }

        /**
         * Each call returns a fresh ServiceComponentBuilder tied to this root. Service components
         * share the root singletons and hold no bindings of their own.
         */
        @Override
        public dagger.hilt.android.internal.builders.ServiceComponentBuilder serviceComponentBuilder() {
            return new ServiceComponentBuilder(appComponentImpl);
        }

        /**
         * Each call returns a new builder. Every build() on it gives an
         * ActivityRetainedComponentImpl with its own ActivityRetainedLifecycle.
         */
        @Override
        public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
            return new ActivityRetainedComponentBuilder(appComponentImpl);
        }

        /**
         * Injects three members and returns the same instance: a fresh HiltWorkerFactory through
         * injectSessionManager, the UserDataStore singleton through injectPreferences, and the
         * String from resolveBaseUrl() through injectVersionName. The BeaconWorker dependencies
         * are resolved only when a worker is created.
         */
        public final OneApplication injectOneApplication(OneApplication oneApplication) {
            OneApplicationMembersInjector.injectSessionManager(oneApplication, getWorkerFactory());
            OneApplicationMembersInjector.injectPreferences(oneApplication, provideUserDataStoreProvider.get());
            OneApplicationMembersInjector.injectVersionName(oneApplication, resolveBaseUrl());
            return oneApplication;
        }

        /**
         * Returns an empty set, so this graph contributes no Boolean value for this flag.
         */
        @Override
        public Set<Boolean> getDisableFragmentGetContextFix() {
            return ImmutableSet.of();
        }

        /**
         * Entry-point access to the ContentRepository singleton. The first call builds it and,
         * through case 21, also AuthRepository and ConfigRepository.
         */
        @Override
        public ContentRepository getContentRepository() {
            return contentRepositoryProvider.get();
        }

        /**
         * Returns the same instance the injectors receive from providesProvider. The first call
         * goes through the DelegateFactory and builds ConfigRepository.
         */
        @Override
        public ConfigRepository getConfigRepository() {
            return providesProvider.get();
        }

        /**
         * One Provider class serves every root binding, and id picks what get() builds. It caches
         * nothing itself; caching comes from the DoubleCheck or SingleCheck wrapper applied in
         * initialize(). The id and the type argument given in initialize() must agree. The (T)
         * casts are unchecked, so a mismatch would surface only as a ClassCastException where the
         * value is used.
         */
        public static final class SwitchingProvider<T> implements Provider<T> {
            public final AppComponentImpl appComponentImpl;

            /**
             * Valid range is 0 to 40, and initialize() uses each value exactly once. Any other
             * value reaches the default branch.
             */
            public final int id;

            public SwitchingProvider(AppComponentImpl appComponentImplParam, int id) {
                this.appComponentImpl = appComponentImplParam;
                this.id = id;
            }

            /**
             * Java evaluates constructor arguments left to right, so each case builds its missing
             * dependencies in the order written. A dependency passed as a Provider instead of
             * through get() is not built by that case.
             */
            @Override
            public T get() {
                switch (id) {
                    case 0:
                        return (T) new UserDataStore(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule));
                    case 1:
                        return (T) new ConfigRepository(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule), appComponentImpl.createSessionManager(), appComponentImpl.getConfigServiceProvider.get(), appComponentImpl.cacheStoreProvider.get(), appComponentImpl.preferencesDataStoreProvider.get(), appComponentImpl.apiConfigProvider.get(), FlavorProvider.provideFlavor());
                    // Builds AuthStore (and, on a first call, the network stack), then
                    // UserDataStore, then AuthRepository, then a new handler. IapPlugin is passed
                    // as a Provider, so building UserRepository does not itself build the plugin.
                    case 2:
                        return (T) new UserRepository(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule), appComponentImpl.authStoreProvider.get(), appComponentImpl.provideUserDataStoreProvider.get(), appComponentImpl.authRepositoryProvider.get(), appComponentImpl.createSessionManager(), appComponentImpl.iapPluginProvider);
                    // AuthStore comes from AuthProvider over the shared NetworkContext. The first
                    // get() here builds everything from case 4 through case 11.
                    case 3:
                        return (T) AuthProvider.provideAuth(appComponentImpl.networkContextProvider.get());
                    case 4:
                        return (T) new NetworkContext(appComponentImpl.providePlayerSettingsProvider.get(), appComponentImpl.apiConfigProvider.get(), appComponentImpl.retrofitInstanceProvider.get());
                    case 5:
                        return (T) PlayerConfigProvider.providePlayerConfig(appComponentImpl.providePlayerSessionManagerProvider.get());
                    case 6:
                        return (T) PreferencesProvider.providePreferences(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule));
                    // ApiConfig gathers the application and four values from static providers:
                    // base URL, key, secret and device id. The DoubleCheck wrapper means they are
                    // read once per component.
                    case 7:
                        return (T) new ApiConfig(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule), BaseUrlProvider.provideBaseUrl(), ApiKeyProvider.provideApiKey(), ApiSecretProvider.provideApiSecret(), DeviceIdProvider.provideDeviceId());
                    case 8:
                        return (T) OkHttpClientProvider.provideOkHttpClient(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule), appComponentImpl.getApiService(), appComponentImpl.provideLoggingInterceptorProvider.get());
                    case 9:
                        return (T) new PreferencesDataStore(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule));
                    case 10:
                        return (T) LoggingInterceptorProvider.provideLoggingInterceptor(appComponentImpl.provideConfigProvider.get());
                    case 11:
                        return (T) ConfigProvider.provideConfig();
                    // ConfigRepository arrives by value, while UserRepository, BillingRepository
                    // and DownloadManager arrive as Providers. The reason those three must stay
                    // lazy is given at the setDelegate call for this binding.
                    case 12:
                        return (T) new AuthRepository(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule), appComponentImpl.createSessionManager(), appComponentImpl.providesProvider2, BuildTypeProvider.provideBuildType(), appComponentImpl.getAuthServiceProvider.get(), appComponentImpl.providesProvider.get(), appComponentImpl.provideUserDataStoreProvider.get(), appComponentImpl.userRepositoryProvider, appComponentImpl.billingDataStoreProvider.get(), appComponentImpl.billingRepositoryProvider, appComponentImpl.downloadManagerProvider, appComponentImpl.providePlayerSessionManagerProvider.get());
                    case 13:
                        return (T) Long.valueOf(AppModule.INSTANCE.provideBaseTime());
                    case 14:
                        return (T) SessionStoreProvider.provideSessionStore(appComponentImpl.networkContextProvider.get());
                    case 15:
                        return (T) new BillingDataStore(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule));
                    // If this case runs before AuthRepository exists, it builds AuthRepository
                    // first. AuthRepository only stores the BillingRepository Provider, so the
                    // construction finishes instead of looping.
                    case 16:
                        return (T) new BillingRepository(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule), appComponentImpl.getPurchaseServiceProvider.get(), appComponentImpl.iapPluginProvider, appComponentImpl.billingDataStoreProvider.get(), appComponentImpl.authRepositoryProvider.get(), appComponentImpl.userRepositoryProvider.get(), appComponentImpl.provideUserDataStoreProvider.get(), appComponentImpl.createSessionManager());
                    // PurchaseService comes from RetrofitProvider over the shared NetworkContext
                    // and the second OkHttpClient of case 18. It does not use the client that
                    // NetworkContext was built with.
                    case 17:
                        return (T) RetrofitProvider.provideRetrofit(appComponentImpl.networkContextProvider.get(), appComponentImpl.retrofitInstanceProvider2.get());
                    case 18:
                        return (T) ApiClientProvider.provideApiClient(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule), appComponentImpl.getApiService(), appComponentImpl.provideLoggingInterceptorProvider.get());
                    // provideIapPlugin receives ConfigRepository as a Provider and an already
                    // built PluginLoader. Building the loader is what pulls in ConfigRepository,
                    // ContentRepository and PlaybackRepository.
                    case 19:
                        return (T) AppModule.INSTANCE.provideIapPlugin(appComponentImpl.providesProvider, appComponentImpl.pluginLoaderProvider.get());
                    case 20:
                        return (T) new PluginLoader(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule), appComponentImpl.providesProvider.get(), appComponentImpl.contentRepositoryProvider.get(), appComponentImpl.playbackRepositoryProvider.get(), appComponentImpl.preferencesDataStoreProvider.get(), appComponentImpl.providesProvider2);
                    case 21:
                        return (T) new ContentRepository(appComponentImpl.getContentServiceProvider.get(), appComponentImpl.authRepositoryProvider.get(), appComponentImpl.createSessionManager());
                    case 22:
                        return (T) ApiServiceProvider.provideApiService(appComponentImpl.networkContextProvider.get());
                    case 23:
                        return (T) new PlaybackRepository(appComponentImpl.createSessionManager(), appComponentImpl.getPlaybackServiceProvider.get(), appComponentImpl.authRepositoryProvider.get());
                    case 24:
                        return (T) SettingsProvider.provideSettings(appComponentImpl.networkContextProvider.get());
                    // DownloadManager is built from the PluginLoader and ConfigRepository
                    // singletons. Its first get() therefore runs the whole PluginLoader chain if
                    // it has not run yet.
                    case 25:
                        return (T) AppModule.INSTANCE.provideDownloadManager(appComponentImpl.pluginLoaderProvider.get(), appComponentImpl.providesProvider.get());
                    // ConfigService comes from RepositoryProvider over the application,
                    // AppPreferences and NetworkContext. ConfigRepository (case 1) is the only
                    // reader of this binding here.
                    case 26:
                        return (T) RepositoryProvider.provideRepository(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule), appComponentImpl.providePlayerSessionManagerProvider.get(), appComponentImpl.networkContextProvider.get());
                    case 27:
                        return (T) CacheProvider.provideCache(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule));
                    // The anonymous factory holds no state of its own. create() builds a worker
                    // from the given context and parameters and then runs injectBeaconWorker on
                    // it, so every worker it returns is already injected.
                    case 28:
                        return (T) new WorkerAssistedFactory() {
                            @Override
                            public BeaconWorker create(Context context, WorkerParameters workerParams) {
                                return appComponentImpl.injectBeaconWorker(BeaconWorkerFactory.create(context, workerParams));
                            }
                        };
                    case 29:
                        // BeaconRepository needs only UserDataStore and the CacheStore of case 27,
                        // so it does not touch the network stack.
                        return (T) new BeaconRepository(appComponentImpl.provideUserDataStoreProvider.get(), appComponentImpl.cacheStoreProvider.get());
                    case 30:
                        // Builds the analytics object from PreferencesDataStore, PluginLoader and
                        // ConfigRepository. Cases 34, 35 and 36 and many injectors share this
                        // single instance.
                        return (T) new OneAnalytics(appComponentImpl.preferencesDataStoreProvider.get(), appComponentImpl.pluginLoaderProvider.get(), appComponentImpl.providesProvider.get());
                    case 31:
                        return (T) new DeeplinkResolver(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule), appComponentImpl.providesProvider.get(), appComponentImpl.contentRepositoryProvider.get(), appComponentImpl.provideUserDataStoreProvider.get());
                    case 32:
                        return (T) new BottomNavigationController(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule), appComponentImpl.providesProvider.get(), appComponentImpl.epgRepositoryProvider.get(), appComponentImpl.navigationListenerFactoryProvider.get());
                    case 33:
                        // EpgRepository uses the same ContentService instance as ContentRepository
                        // (case 22), plus a handler of its own.
                        return (T) new EpgRepository(appComponentImpl.getContentServiceProvider.get(), appComponentImpl.createSessionManager(), appComponentImpl.providesProvider2);
                    case 34:
                        // Takes EpgRepository only as a Provider; everything else arrives by
                        // value. A first get() builds, in order, analytics, AuthRepository,
                        // ConfigRepository, UserDataStore and UserRepository, skipping any that
                        // already exist.
                        return (T) new NavigationListener.NavigationListenerFactory(appComponentImpl.analyticsProvider.get(), appComponentImpl.authRepositoryProvider.get(), appComponentImpl.providesProvider.get(), appComponentImpl.provideUserDataStoreProvider.get(), appComponentImpl.userRepositoryProvider.get(), appComponentImpl.epgRepositoryProvider);
                    case 35:
                        return (T) new ConsentManager(appComponentImpl.pluginLoaderProvider.get(), appComponentImpl.providesProvider.get(), appComponentImpl.analyticsProvider.get(), appComponentImpl.authRepositoryProvider.get());
                    case 36:
                        // ButtonActions takes DownloadManager by value, so its first get() also
                        // reaches case 25 and, through it, the PluginLoader.
                        return (T) new ButtonActions(appComponentImpl.providesProvider.get(), appComponentImpl.contentRepositoryProvider.get(), appComponentImpl.provideUserDataStoreProvider.get(), appComponentImpl.analyticsProvider.get(), appComponentImpl.downloadManagerProvider.get());
                    case 37:
                        return (T) new AuthUiRepository(appComponentImpl.createSessionManager(), appComponentImpl.getAuthServiceProvider.get());
                    case 38:
                        return (T) new DynamicUiRepository(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule), appComponentImpl.createSessionManager(), appComponentImpl.getPageServiceProvider.get());
                    case 39:
                        // PageService comes from ClientProvider over NetworkContext.
                        // DynamicUiRepository (case 38) is the only reader of this binding here.
                        return (T) ClientProvider.provideClient(appComponentImpl.networkContextProvider.get());
                    case 40:
                        // AuthTveRepository takes UserRepository as a Provider and the AuthService
                        // singleton of case 14. The ViewModels of cases 14 to 18 in the ViewModel
                        // component all read this one instance.
                        return (T) new AuthTveRepository(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule), BuildTypeProvider.provideBuildType(), appComponentImpl.getAuthServiceProvider.get(), appComponentImpl.provideUserDataStoreProvider.get(), appComponentImpl.userRepositoryProvider, appComponentImpl.createSessionManager());
                    default:
                        // Reached only by an id that has no case. The AssertionError carries the
                        // id, so the bad value shows in the trace.
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Builder handed out by the root for each retained scope. It keeps only the root and creates a
     * new ActivityRetainedComponentImpl on each build().
     */
    public static final class ActivityRetainedComponentBuilder implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
        public final AppComponentImpl appComponentImpl;

        public ActivityRetainedComponentBuilder(AppComponentImpl appComponentImplParam) {
            this.appComponentImpl = appComponentImplParam;
        }

        @Override
        public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder) {
            // Nothing in this graph reads the holder; the check only rejects a null one.
            Preconditions.checkNotNull(savedStateHandleHolder);
            return this;
        }

        /**
         * Checks nothing before building, so it succeeds even if savedStateHandleHolder(...) was
         * never called.
         */
        @Override
        public AppServicesBase build() {
            return new ActivityRetainedComponentImpl(appComponentImpl);
        }
    }

    /**
     * Component that outlives a single activity instance. Its only binding of its own is the
     * ActivityRetainedLifecycle, and it is passed on to every activity and ViewModel component
     * built under it.
     */
    public static final class ActivityRetainedComponentImpl extends AppServicesBase {
        public final AppComponentImpl appComponentImpl;

        public final ActivityRetainedComponentImpl activityRetainedComponentImpl = this;

        public Provider<ActivityRetainedLifecycle> activityRetainedLifecycleProvider;

        public ActivityRetainedComponentImpl(AppComponentImpl appComponentImplParam) {
            this.appComponentImpl = appComponentImplParam;

            initialize();

        }

        /**
         * DoubleCheck makes the lifecycle a per-component singleton. Two calls to
         * getActivityRetainedLifecycle() on one component return the same object, while separate
         * retained components each get their own.
         */
        public final void initialize() {
            this.activityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(appComponentImpl, activityRetainedComponentImpl, 0));
        }

        @Override
        public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
            return new ActivityComponentBuilder(appComponentImpl, activityRetainedComponentImpl);
        }

        @Override
        public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            return activityRetainedLifecycleProvider.get();
        }

        /**
         * Follows the same pattern as the root's SwitchingProvider. Its only valid id is 0, and
         * any other id throws AssertionError.
         */
        public static final class SwitchingProvider<T> implements Provider<T> {
            public final AppComponentImpl appComponentImpl;

            public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

            public final int id;

            public SwitchingProvider(AppComponentImpl appComponentImplParam,
                                     ActivityRetainedComponentImpl activityRetainedComponentImplParam, int id) {
                this.appComponentImpl = appComponentImplParam;
                this.activityRetainedComponentImpl = activityRetainedComponentImplParam;
                this.id = id;
            }

            @Override
            public T get() {
                switch (id) {
                    case 0:
                        return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
                    default:
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Needs an activity before build(). activity(...) rejects null, and build() fails if it was
     * never called.
     */
    public static final class ActivityComponentBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
        public final AppComponentImpl appComponentImpl;

        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        public Activity activity;

        public ActivityComponentBuilder(AppComponentImpl appComponentImplParam,
                                        ActivityRetainedComponentImpl activityRetainedComponentImplParam) {
            this.appComponentImpl = appComponentImplParam;
            this.activityRetainedComponentImpl = activityRetainedComponentImplParam;
        }

        @Override
        public ActivityComponentBuilder activity(Activity activityParam) {
            this.activity = Preconditions.checkNotNull(activityParam);
            return this;
        }

        @Override
        public AppComponentsBase build() {
            Preconditions.checkBuilderRequirement(activity, Activity.class);
            return new ActivityComponentImpl(appComponentImpl, activityRetainedComponentImpl, activity);
        }
    }

    /**
     * Per-activity component. It serves activity injection, builds fragment components and
     * supplies Hilt's ViewModel factory, all backed by the root's providers.
     */
    public static final class ActivityComponentImpl extends AppComponentsBase {
        public final AppComponentImpl appComponentImpl;

        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        public final ActivityComponentImpl activityComponentImpl = this;

        public ActivityComponentImpl(AppComponentImpl appComponentImplParam,
                                     ActivityRetainedComponentImpl activityRetainedComponentImplParam,
                                     Activity activityParam) {
            this.appComponentImpl = appComponentImplParam;
            this.activityRetainedComponentImpl = activityRetainedComponentImplParam;

        }

        /**
         * Each call returns a new builder carrying this activity component, so every fragment
         * component made from it reaches the same retained component and ViewModel setup.
         */
        @Override
        public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
            return new FragmentComponentBuilder(appComponentImpl, activityRetainedComponentImpl, activityComponentImpl);
        }

        /**
         * Builds a new InternalFactoryFactory on every call, from the ViewModel key map and a
         * fresh ViewModelComponentBuilder bound to this activity's retained component. ViewModels
         * for this activity and its fragments therefore hang off the same retained component.
         */
        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelComponentBuilder(appComponentImpl, activityRetainedComponentImpl));
        }

        /**
         * Fills two members with the ConfigRepository and analytics singletons and returns the
         * same activity.
         */
        public final AuthenticationActivity injectAuthenticationActivity(AuthenticationActivity authenticationActivity) {
            AuthenticationActivityMembersInjector.injectConfigRepository(authenticationActivity, appComponentImpl.providesProvider.get());
            AuthenticationActivityMembersInjector.injectAnalytics(authenticationActivity, appComponentImpl.analyticsProvider.get());
            return authenticationActivity;
        }

        /**
         * Injects six values and two Providers. DownloadManager and EpgRepository are handed over
         * as Providers, so this step does not build the DownloadManager. The
         * BottomNavigationController value still builds EpgRepository through case 32, and
         * DeeplinkResolver builds ContentRepository.
         */
        public final BootstrapActivity injectBootstrapActivity(BootstrapActivity bootstrapActivity) {
            BootstrapActivityMembersInjector.injectConfigRepository(bootstrapActivity, appComponentImpl.providesProvider.get());
            BootstrapActivityMembersInjector.injectUserDataStore(bootstrapActivity, appComponentImpl.provideUserDataStoreProvider.get());
            BootstrapActivityMembersInjector.injectPreferences(bootstrapActivity, appComponentImpl.preferencesDataStoreProvider.get());
            BootstrapActivityMembersInjector.injectDeeplinkResolver(bootstrapActivity, appComponentImpl.deeplinkResolverProvider.get());
            BootstrapActivityMembersInjector.injectBottomNavigation(bootstrapActivity, appComponentImpl.bottomNavigationControllerProvider.get());
            BootstrapActivityMembersInjector.injectNavigationListenerFactory(bootstrapActivity, appComponentImpl.navigationListenerFactoryProvider.get());
            BootstrapActivityMembersInjector.injectDownloadManagerProvider(bootstrapActivity, appComponentImpl.downloadManagerProvider);
            BootstrapActivityMembersInjector.injectEpgRepositoryProvider(bootstrapActivity, appComponentImpl.epgRepositoryProvider);
            return bootstrapActivity;
        }

        /**
         * Fills ConfigRepository and UserDataStore and returns the same activity.
         */
        public final VideoPlayerActivity injectVideoPlayerActivity(VideoPlayerActivity videoPlayerActivity) {
            VideoPlayerActivityMembersInjector.injectConfigRepository(videoPlayerActivity, appComponentImpl.providesProvider.get());
            VideoPlayerActivityMembersInjector.injectUserDataStore(videoPlayerActivity, appComponentImpl.provideUserDataStoreProvider.get());
            return videoPlayerActivity;
        }

        /**
         * Overloads of inject are chosen by the argument's static type at compile time. Each one
         * only forwards to the matching inject method and ignores its return value.
         */
        @Override
        public void inject(BootstrapActivity bootstrapActivity) {
            injectBootstrapActivity(bootstrapActivity);
        }

        @Override
        public void inject(VideoPlayerActivity videoPlayerActivity) {
            injectVideoPlayerActivity(videoPlayerActivity);
        }

        @Override
        public void inject(AuthenticationActivity authenticationActivity) {
            injectAuthenticationActivity(authenticationActivity);
        }

        /**
         * These classes must match the keys of getHiltViewModelMap() exactly. A class present in
         * one place but not the other means that ViewModel is not created through this factory.
         * Guava's builder throws at build() if a class is put twice.
         */
        public Map<Class<?>, Boolean> getViewModelKeys() {
            // Every value is true. The 21 classes match the size hint and the 21 providers created
            // in ViewModelComponentImpl.initialize().
            return ImmutableMap.<Class<?>, Boolean>builderWithExpectedSize(21).put(BillingViewModel.class, true).put(BootstrapViewModel.class, true).put(CastViewModel.class, true).put(DeleteUserAccountViewModel.class, true).put(ForgotPasswordViewModel.class, true).put(LoginViewModel.class, true).put(PageViewModel.class, true).put(PersonalisationViewModel.class, true).put(ProgramListViewModel.class, true).put(RegistrationViewModel.class, true).put(RestorePurchaseViewModel.class, true).put(SearchViewModel.class, true).put(PrineTiaViewModel.class, true).put(SharedViewModel.class, true).put(TveDelegatedLoginViewModel.class, true).put(TveIntegratedLoginProvidersViewModel.class, true).put(TveIntegratedLoginTabsViewModel.class, true).put(TveIntegratedLoginViewModel.class, true).put(TveIntegratedLoginWebViewViewModel.class, true).put(UserAssetsViewModel.class, true).put(VideoPlayerViewModel.class, true).build();
        }
    }

    /**
     * Needs a fragment before build(), like the activity builder. The component it builds reads
     * root providers and reuses the activity's ViewModel factory.
     */
    public static final class FragmentComponentBuilder implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {
        public final AppComponentImpl appComponentImpl;

        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        public final ActivityComponentImpl activityComponentImpl;

        public Fragment fragment;

        public FragmentComponentBuilder(AppComponentImpl appComponentImplParam,
                                        ActivityRetainedComponentImpl activityRetainedComponentImplParam,
                                        ActivityComponentImpl activityComponentImplParam) {
            this.appComponentImpl = appComponentImplParam;
            this.activityRetainedComponentImpl = activityRetainedComponentImplParam;
            this.activityComponentImpl = activityComponentImplParam;
        }

        @Override
        public FragmentComponentBuilder fragment(Fragment fragmentParam) {
            this.fragment = Preconditions.checkNotNull(fragmentParam);
            return this;
        }

        @Override
        public AppFeaturesBase build() {
            Preconditions.checkBuilderRequirement(fragment, Fragment.class);
            return new FragmentComponentImpl(appComponentImpl, activityRetainedComponentImpl, activityComponentImpl, fragment);
        }
    }

    /**
     * Per-fragment component. Each inject method fills a fragment's fields from root singletons or
     * Providers and returns the same instance.
     */
    public static final class FragmentComponentImpl extends AppFeaturesBase {
        public final AppComponentImpl appComponentImpl;

        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        public final ActivityComponentImpl activityComponentImpl;

        public final FragmentComponentImpl fragmentComponentImpl = this;

        public FragmentComponentImpl(AppComponentImpl appComponentImplParam,
                                     ActivityRetainedComponentImpl activityRetainedComponentImplParam,
                                     ActivityComponentImpl activityComponentImplParam,
                                     Fragment fragmentParam) {
            this.appComponentImpl = appComponentImplParam;
            this.activityRetainedComponentImpl = activityRetainedComponentImplParam;
            this.activityComponentImpl = activityComponentImplParam;


        }

        /**
         * Delegates to the host activity's component, so fragment ViewModels use the same key map
         * and retained component. Each call still builds a new factory object.
         */
        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            return activityComponentImpl.getHiltInternalFactoryFactory();
        }

        /**
         * Fills the three fields AuthBaseFragment declares: ConfigRepository, analytics and the
         * NavigationListenerFactory. The subclass injectors below repeat these three calls,
         * because injecting a subclass must also fill the fields it inherits.
         */
        public final AuthBaseFragment injectBaseFragment(AuthBaseFragment authBaseFragment) {
            AuthBaseFragmentMembersInjector.injectConfigRepository(authBaseFragment, appComponentImpl.providesProvider.get());
            AuthBaseFragmentMembersInjector.injectAnalytics(authBaseFragment, appComponentImpl.analyticsProvider.get());
            AuthBaseFragmentMembersInjector.injectNavigationListenerFactory(authBaseFragment, appComponentImpl.navigationListenerFactoryProvider.get());
            return authBaseFragment;
        }

        /**
         * Sets analytics, ConfigRepository and the NavigationListenerFactory, in that order.
         */
        public final ProgramListFragment injectProgramListFragment(ProgramListFragment programListFragment) {
            ProgramListFragmentMembersInjector.injectAnalytics(programListFragment, appComponentImpl.analyticsProvider.get());
            ProgramListFragmentMembersInjector.injectConfigRepository(programListFragment, appComponentImpl.providesProvider.get());
            ProgramListFragmentMembersInjector.injectNavigationListenerFactory(programListFragment, appComponentImpl.navigationListenerFactoryProvider.get());
            return programListFragment;
        }

        public final ForgotPasswordFragment injectForgotPasswordFragment(ForgotPasswordFragment forgotPasswordFragment) {
            AuthBaseFragmentMembersInjector.injectConfigRepository(forgotPasswordFragment, appComponentImpl.providesProvider.get());
            AuthBaseFragmentMembersInjector.injectAnalytics(forgotPasswordFragment, appComponentImpl.analyticsProvider.get());
            AuthBaseFragmentMembersInjector.injectNavigationListenerFactory(forgotPasswordFragment, appComponentImpl.navigationListenerFactoryProvider.get());
            return forgotPasswordFragment;
        }

        public final LoginFragment injectLoginFragment(LoginFragment loginFragment) {
            AuthBaseFragmentMembersInjector.injectConfigRepository(loginFragment, appComponentImpl.providesProvider.get());
            AuthBaseFragmentMembersInjector.injectAnalytics(loginFragment, appComponentImpl.analyticsProvider.get());
            AuthBaseFragmentMembersInjector.injectNavigationListenerFactory(loginFragment, appComponentImpl.navigationListenerFactoryProvider.get());
            return loginFragment;
        }

        /**
         * Sets the ConfigRepository singleton through injectViewModelFactory; no other member is
         * filled.
         */
        public final PrineTiaFragment injectPrineTiaFragment(PrineTiaFragment prineTiaFragment) {
            PrineTiaMembersInjector.injectViewModelFactory(prineTiaFragment, appComponentImpl.providesProvider.get());
            return prineTiaFragment;
        }

        /**
         * After the three inherited fields, it passes the PreferencesDataStore singleton through
         * injectUserDataStore.
         */
        public final RegistrationFragment injectRegistrationFragment(RegistrationFragment registrationFragment) {
            AuthBaseFragmentMembersInjector.injectConfigRepository(registrationFragment, appComponentImpl.providesProvider.get());
            AuthBaseFragmentMembersInjector.injectAnalytics(registrationFragment, appComponentImpl.analyticsProvider.get());
            AuthBaseFragmentMembersInjector.injectNavigationListenerFactory(registrationFragment, appComponentImpl.navigationListenerFactoryProvider.get());
            RegistrationFragmentMembersInjector.injectUserDataStore(registrationFragment, appComponentImpl.preferencesDataStoreProvider.get());
            return registrationFragment;
        }

        /**
         * This injector and the three below each give their fragment only the ConfigRepository
         * singleton.
         */
        public final TveDelegatedLoginFragment injectTveDelegatedLoginFragment(TveDelegatedLoginFragment tveDelegatedLoginFragment) {
            TveDelegatedFragmentMembersInjector.injectConfigRepository(tveDelegatedLoginFragment, appComponentImpl.providesProvider.get());
            return tveDelegatedLoginFragment;
        }

        public final TveIntegratedLoginProvidersFragment injectTveIntegratedLoginProvidersFragment(TveIntegratedLoginProvidersFragment tveIntegratedLoginProvidersFragment) {
            ProvidersFragmentMembersInjector.injectFactory(tveIntegratedLoginProvidersFragment, appComponentImpl.providesProvider.get());
            return tveIntegratedLoginProvidersFragment;
        }

        public final TveIntegratedLoginTabsFragment injectTveIntegratedLoginTabsFragment(TveIntegratedLoginTabsFragment tveIntegratedLoginTabsFragment) {
            TabsFragmentMembersInjector.injectFactory(tveIntegratedLoginTabsFragment, appComponentImpl.providesProvider.get());
            return tveIntegratedLoginTabsFragment;
        }

        public final TveIntegratedLoginWebViewFragment injectTveIntegratedLoginWebViewFragment(TveIntegratedLoginWebViewFragment tveIntegratedLoginWebViewFragment) {
            WebViewFragmentMembersInjector.injectFactory(tveIntegratedLoginWebViewFragment, appComponentImpl.providesProvider.get());
            return tveIntegratedLoginWebViewFragment;
        }

        /**
         * Sets the ConfigRepository singleton through injectViewModelFactory and nothing else.
         */
        public final DeleteUserFragment injectDeleteUserFragment(DeleteUserFragment deleteUserFragment) {
            DeleteUserFragmentMembersInjector.injectViewModelFactory(deleteUserFragment, appComponentImpl.providesProvider.get());
            return deleteUserFragment;
        }

        /**
         * ButtonActions is passed by value. The first injection of this fragment may therefore
         * build DownloadManager and the PluginLoader chain through cases 36 and 25.
         */
        public final UserAssetsFragment injectUserAssetsFragment(UserAssetsFragment userAssetsFragment) {
            UserAssetsFragmentMembersInjector.injectConfigRepository(userAssetsFragment, appComponentImpl.providesProvider.get());
            UserAssetsFragmentMembersInjector.injectAnalytics(userAssetsFragment, appComponentImpl.analyticsProvider.get());
            UserAssetsFragmentMembersInjector.injectButtonActions(userAssetsFragment, appComponentImpl.buttonActionsProvider.get());
            UserAssetsFragmentMembersInjector.injectNavigationListenerFactory(userAssetsFragment, appComponentImpl.navigationListenerFactoryProvider.get());
            return userAssetsFragment;
        }

        public final EpgFragment injectEpgFragment(EpgFragment epgFragment) {
            EpgFragmentMembersInjector.injectAnalytics(epgFragment, appComponentImpl.analyticsProvider.get());
            EpgFragmentMembersInjector.injectClock(epgFragment, appComponentImpl.providesProvider2);
            return epgFragment;
        }

        /**
         * Adds the NavigationListenerFactory, through injectEventListener, to the analytics and
         * time Provider that EpgFragment also receives.
         */
        public final EpgDetailsFragment injectEpgDetailsFragment(EpgDetailsFragment epgDetailsFragment) {
            EpgDetailsFragmentMembersInjector.injectAnalytics(epgDetailsFragment, appComponentImpl.analyticsProvider.get());
            EpgDetailsFragmentMembersInjector.injectClock(epgDetailsFragment, appComponentImpl.providesProvider2);
            EpgDetailsFragmentMembersInjector.injectEventListener(epgDetailsFragment, appComponentImpl.navigationListenerFactoryProvider.get());
            return epgDetailsFragment;
        }

        /**
         * Fills four singletons. The ButtonActions value has the same first-use cost as in the
         * UserAssets injector.
         */
        public final PageFragment injectPageFragment(PageFragment pageFragment) {
            PageFragmentMembersInjector.injectConfigRepository(pageFragment, appComponentImpl.providesProvider.get());
            PageFragmentMembersInjector.injectAnalytics(pageFragment, appComponentImpl.analyticsProvider.get());
            PageFragmentMembersInjector.injectNavigationListenerFactory(pageFragment, appComponentImpl.navigationListenerFactoryProvider.get());
            PageFragmentMembersInjector.injectButtonActions(pageFragment, appComponentImpl.buttonActionsProvider.get());
            return pageFragment;
        }

        /**
         * Injects five singletons. ContentRepository and ButtonActions are built on first use if
         * no earlier injection created them.
         */
        public final SearchFragment injectSearchFragment(SearchFragment searchFragment) {
            SearchFragmentMembersInjector.injectConfigRepository(searchFragment, appComponentImpl.providesProvider.get());
            SearchFragmentMembersInjector.injectContentRepository(searchFragment, appComponentImpl.contentRepositoryProvider.get());
            SearchFragmentMembersInjector.injectAnalytics(searchFragment, appComponentImpl.analyticsProvider.get());
            SearchFragmentMembersInjector.injectNavigationListenerFactory(searchFragment, appComponentImpl.navigationListenerFactoryProvider.get());
            SearchFragmentMembersInjector.injectButtonActions(searchFragment, appComponentImpl.buttonActionsProvider.get());
            return searchFragment;
        }

        /**
         * ConsentManager (case 35) takes the PluginLoader by value, so the first injection of this
         * fragment may build the plugin chain.
         */
        public final MoreItemsFragment injectMoreItemsFragment(MoreItemsFragment moreItemsFragment) {
            MoreItemsFragmentMembersInjector.injectConfigRepository(moreItemsFragment, appComponentImpl.providesProvider.get());
            MoreItemsFragmentMembersInjector.injectPreferencesDataStore(moreItemsFragment, appComponentImpl.preferencesDataStoreProvider.get());
            MoreItemsFragmentMembersInjector.injectUserDataStore(moreItemsFragment, appComponentImpl.provideUserDataStoreProvider.get());
            MoreItemsFragmentMembersInjector.injectConsentManagement(moreItemsFragment, appComponentImpl.consentManagerProvider.get());
            return moreItemsFragment;
        }

        /**
         * EpgRepository is passed by value here, unlike the Provider that the bootstrap activity
         * receives.
         */
        public final MoreFragment injectMoreFragment(MoreFragment moreFragment) {
            MoreFragmentMembersInjector.injectConfigRepository(moreFragment, appComponentImpl.providesProvider.get());
            MoreFragmentMembersInjector.injectEpgRepository(moreFragment, appComponentImpl.epgRepositoryProvider.get());
            MoreFragmentMembersInjector.injectAnalytics(moreFragment, appComponentImpl.analyticsProvider.get());
            MoreFragmentMembersInjector.injectUserDataStore(moreFragment, appComponentImpl.provideUserDataStoreProvider.get());
            MoreFragmentMembersInjector.injectNavigationListenerFactory(moreFragment, appComponentImpl.navigationListenerFactoryProvider.get());
            MoreFragmentMembersInjector.injectPreferencesDataStore(moreFragment, appComponentImpl.preferencesDataStoreProvider.get());
            MoreFragmentMembersInjector.injectConsentManagement(moreFragment, appComponentImpl.consentManagerProvider.get());
            return moreFragment;
        }

        /**
         * DownloadManager is handed over as a Provider, so it is built only when the fragment
         * first calls get() on it.
         */
        public final DownloadsFragment injectDownloadsFragment(DownloadsFragment downloadsFragment) {
            DownloadsFragmentMembersInjector.injectConfigRepository(downloadsFragment, appComponentImpl.providesProvider.get());
            DownloadsFragmentMembersInjector.injectUserDataStore(downloadsFragment, appComponentImpl.provideUserDataStoreProvider.get());
            DownloadsFragmentMembersInjector.injectNavigationListenerFactory(downloadsFragment, appComponentImpl.navigationListenerFactoryProvider.get());
            DownloadsFragmentMembersInjector.injectDownloadManager(downloadsFragment, appComponentImpl.downloadManagerProvider);
            DownloadsFragmentMembersInjector.injectAnalytics(downloadsFragment, appComponentImpl.analyticsProvider.get());
            return downloadsFragment;
        }

        /**
         * Sets one field of the dialog fragment to the ConfigRepository singleton.
         */
        public final OneDialogFragment injectBottomSheet(OneDialogFragment oneDialogFragment) {
            HiltFragmentMembersInjector.injectFragmentField(oneDialogFragment, appComponentImpl.providesProvider.get());
            return oneDialogFragment;
        }

        public final IAPFragment injectIAPFragment(IAPFragment iAPFragment) {
            IapFragmentMembersInjector.injectConfigRepository(iAPFragment, appComponentImpl.providesProvider.get());
            IapFragmentMembersInjector.injectNavigationListenerFactory(iAPFragment, appComponentImpl.navigationListenerFactoryProvider.get());
            IapFragmentMembersInjector.injectAnalytics(iAPFragment, appComponentImpl.analyticsProvider.get());
            return iAPFragment;
        }

        public final RestorePurchaseFragment injectRestorePurchaseFragment(RestorePurchaseFragment restorePurchaseFragment) {
            RestorePurchaseFragmentMembersInjector.injectViewModelFactory(restorePurchaseFragment, appComponentImpl.providesProvider.get());
            return restorePurchaseFragment;
        }

        public final IapDialogFragment injectIapDialogFragment(IapDialogFragment iapDialogFragment) {
            IapDialogFragmentMembersInjector.injectConfigRepository(iapDialogFragment, appComponentImpl.providesProvider.get());
            return iapDialogFragment;
        }

        /**
         * Sets the ConfigRepository and PreferencesDataStore singletons into the two fields.
         */
        public final OneLegalDialogFragment injectLegalDialogFragment(OneLegalDialogFragment legalDialogFragment) {
            LegalDialogMembersInjector.injectFragmentField(legalDialogFragment, appComponentImpl.providesProvider.get());
            LegalDialogMembersInjector.injectSecondField(legalDialogFragment, appComponentImpl.preferencesDataStoreProvider.get());
            return legalDialogFragment;
        }

        @Override
        public void inject(ProgramListFragment programListFragment) {
            injectProgramListFragment(programListFragment);
        }

        /**
         * A subclass passed through this overload, with AuthBaseFragment as its static type, gets
         * only the three base fields.
         */
        @Override
        public void inject(AuthBaseFragment authBaseFragment) {
            injectBaseFragment(authBaseFragment);
        }

        @Override
        public void inject(RegistrationFragment registrationFragment) {
            injectRegistrationFragment(registrationFragment);
        }

        @Override
        public void inject(PrineTiaFragment prineTiaFragment) {
            injectPrineTiaFragment(prineTiaFragment);
        }

        @Override
        public void inject(TveDelegatedLoginFragment tveDelegatedLoginLinkFragment) {
            injectTveDelegatedLoginFragment(tveDelegatedLoginLinkFragment);
        }

        @Override
        public void inject(PageFragment epgFragment) {
            injectPageFragment(epgFragment);
        }

        @Override
        public void inject(VideoPlayerFragment videoPlayerFragment) {
            injectVideoPlayerFragment(videoPlayerFragment);
        }

        /**
         * Injects five members. PluginLoader arrives by value, so a first injection builds
         * ConfigRepository, ContentRepository and PlaybackRepository, and AuthRepository through
         * them, if none exist yet. The member set through injectUserDataStore receives the
         * PreferencesDataStore.
         */
        public final VideoPlayerFragment injectVideoPlayerFragment(VideoPlayerFragment videoPlayerFragment) {
            VideoPlayerFragmentMembersInjector.injectConfigRepository(videoPlayerFragment, appComponentImpl.providesProvider.get());
            VideoPlayerFragmentMembersInjector.injectPluginLoader(videoPlayerFragment, appComponentImpl.pluginLoaderProvider.get());
            VideoPlayerFragmentMembersInjector.injectUserDataStore(videoPlayerFragment, appComponentImpl.preferencesDataStoreProvider.get());
            VideoPlayerFragmentMembersInjector.injectAnalytics(videoPlayerFragment, appComponentImpl.analyticsProvider.get());
            VideoPlayerFragmentMembersInjector.injectConsentManager(videoPlayerFragment, appComponentImpl.consentManagerProvider.get());
            return videoPlayerFragment;
        }

        @Override
        public void inject(TveIntegratedLoginProvidersFragment tveIntegratedLoginProvidersFragment) {
            injectTveIntegratedLoginProvidersFragment(tveIntegratedLoginProvidersFragment);
        }

        @Override
        public void inject(TveIntegratedLoginTabsFragment tveIntegratedLoginTabsFragment) {
            injectTveIntegratedLoginTabsFragment(tveIntegratedLoginTabsFragment);
        }

        @Override
        public void inject(TveIntegratedLoginWebViewFragment tveIntegratedLoginWebViewFragment) {
            injectTveIntegratedLoginWebViewFragment(tveIntegratedLoginWebViewFragment);
        }

        @Override
        public void inject(LoginFragment loginFragment) {
            injectLoginFragment(loginFragment);
        }

        @Override
        public void inject(ForgotPasswordFragment forgotPasswordFragment) {
            injectForgotPasswordFragment(forgotPasswordFragment);
        }

        /**
         * Nothing is injected for this fragment; the method returns at once. The same holds for
         * the other empty inject overloads in this class.
         */
        @Override
        public void inject(PlatformDetailsFragment platformDetailsFragment) {
        }

        @Override
        public void inject(AuthWelcomeFragment welcomeFragment) {
        }

        @Override
        public void inject(PersonalisationDialogFragment personalisationDialogFragment) {
        }

        @Override
        public void inject(DiagnosticDialogFragment diagnosticDialogFragment) {
        }

        @Override
        public void inject(EpgDetailsFragment epgDetailsFragment) {
            injectEpgDetailsFragment(epgDetailsFragment);
        }

        @Override
        public void inject(OneLegalDialogFragment legalDialogFragment) {
            injectLegalDialogFragment(legalDialogFragment);
        }

        @Override
        public void inject(MoreFragment moreFragment) {
            injectMoreFragment(moreFragment);
        }

        @Override
        public void inject(MoreItemsFragment moreItemsFragment) {
            injectMoreItemsFragment(moreItemsFragment);
        }

        @Override
        public void inject(QrCodeDialogFragment qrCodeDialogFragment) {
        }

        @Override
        public void inject(StillWatchingDialogFragment stillWatchingDialogFragment) {
        }

        @Override
        public void inject(DeleteUserFragment deleteUserFragment) {
            injectDeleteUserFragment(deleteUserFragment);
        }

        @Override
        public void inject(IapDialogFragment iapDialogFragment) {
            injectIapDialogFragment(iapDialogFragment);
        }

        @Override
        public void inject(UserAssetsFragment userAssetsFragment) {
            injectUserAssetsFragment(userAssetsFragment);
        }

        @Override
        public void inject(EpgFragment epgFragment) {
            injectEpgFragment(epgFragment);
        }

        @Override
        public void inject(DownloadsFragment downloadsFragment) {
            injectDownloadsFragment(downloadsFragment);
        }

        @Override
        public void inject(UiTestFragment uiTestFragment) {
        }

        @Override
        public void inject(IAPFragment iAPFragment) {
            injectIAPFragment(iAPFragment);
        }

        @Override
        public void inject(OneDialogFragment oneDialogFragment) {
            injectBottomSheet(oneDialogFragment);
        }

        @Override
        public void inject(RestorePurchaseFragment restorePurchaseFragment) {
            injectRestorePurchaseFragment(restorePurchaseFragment);
        }

        @Override
        public void inject(SearchFragment searchFragment) {
            injectSearchFragment(searchFragment);
        }
    }

    /**
     * Collects the two values Hilt supplies each time it creates a ViewModel. Both setters reject
     * null, and build() fails unless both were set.
     */
    public static final class ViewModelComponentBuilder implements dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
        public final AppComponentImpl appComponentImpl;

        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        /**
         * Holds the SavedStateHandle set through savedStateHandle(...).
         */
        public SavedStateHandle viewModelStoreOwner;

        /**
         * Holds the ViewModelLifecycle set through viewModelLifecycle(...).
         */
        public ViewModelLifecycle savedStateHolder;

        public ViewModelComponentBuilder(AppComponentImpl appComponentImplParam,
                                         ActivityRetainedComponentImpl activityRetainedComponentImplParam) {
            this.appComponentImpl = appComponentImplParam;
            this.activityRetainedComponentImpl = activityRetainedComponentImplParam;
        }

        @Override
        public ViewModelComponentBuilder savedStateHandle(SavedStateHandle viewModelStoreOwner) {
            this.viewModelStoreOwner = Preconditions.checkNotNull(viewModelStoreOwner);
            return this;
        }

        @Override
        public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle savedStateHolder) {
            this.savedStateHolder = Preconditions.checkNotNull(savedStateHolder);
            return this;
        }

        /**
         * Each build() makes a separate ViewModelComponentImpl, and providers created in one are
         * not shared with another.
         */
        @Override
        public AppAdsBase build() {
            Preconditions.checkBuilderRequirement(viewModelStoreOwner, SavedStateHandle.class);
            Preconditions.checkBuilderRequirement(savedStateHolder, ViewModelLifecycle.class);
            return new ViewModelComponentImpl(appComponentImpl, activityRetainedComponentImpl, viewModelStoreOwner, savedStateHolder);
        }
    }

    /**
     * Component for one ViewModel creation. Its 21 providers are unscoped, so each get() builds a
     * new ViewModel whose dependencies come from the root singletons. Any reuse of a ViewModel
     * comes from the ViewModelStore that holds it, not from here.
     */
    public static final class ViewModelComponentImpl extends AppAdsBase {
        public final AppComponentImpl appComponentImpl;

        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        public final ViewModelComponentImpl viewModelComponentImpl = this;

        public Provider<BillingViewModel> billingViewModelProvider;

        public Provider<BootstrapViewModel> bootstrapViewModelProvider;

        public Provider<CastViewModel> castViewModelProvider;

        public Provider<DeleteUserAccountViewModel> deleteUserAccountViewModelProvider;

        public Provider<ForgotPasswordViewModel> forgotPasswordViewModelProvider;

        public Provider<LoginViewModel> loginViewModelProvider;

        public Provider<PageViewModel> pageViewModelProvider;

        public Provider<PersonalisationViewModel> personalisationViewModelProvider;

        public Provider<ProgramListViewModel> programListViewModelProvider;

        public Provider<RegistrationViewModel> registrationViewModelProvider;

        public Provider<RestorePurchaseViewModel> restorePurchaseViewModelProvider;

        public Provider<SearchViewModel> searchViewModelProvider;

        public Provider<PrineTiaViewModel> prineTiaViewModelProvider;

        public Provider<SharedViewModel> sharedViewModelProvider;

        public Provider<TveDelegatedLoginViewModel> tveDelegatedLoginViewModelProvider;

        public Provider<TveIntegratedLoginProvidersViewModel> tveIntegratedLoginProvidersViewModelProvider;

        public Provider<TveIntegratedLoginTabsViewModel> tveIntegratedLoginTabsViewModelProvider;

        public Provider<TveIntegratedLoginViewModel> tveIntegratedLoginViewModelProvider;

        public Provider<TveIntegratedLoginWebViewViewModel> tveIntegratedLoginWebViewViewModelProvider;

        public Provider<UserAssetsViewModel> userAssetsViewModelProvider;

        public Provider<VideoPlayerViewModel> videoPlayerViewModelProvider;

        public ViewModelComponentImpl(AppComponentImpl appComponentImplParam,
                                      ActivityRetainedComponentImpl activityRetainedComponentImplParam,
                                      SavedStateHandle viewModelStoreOwnerParam, ViewModelLifecycle savedStateHandleHolderParam) {
            this.appComponentImpl = appComponentImplParam;
            this.activityRetainedComponentImpl = activityRetainedComponentImplParam;

            initialize(viewModelStoreOwnerParam, savedStateHandleHolderParam);

        }

        /**
         * Creates one SwitchingProvider per ViewModel, with ids 0 to 20 and no DoubleCheck. The id
         * given here must match the case that builds that type in SwitchingProvider.get().
         */
        public final void initialize(final SavedStateHandle viewModelStoreOwnerParam,
                                     final ViewModelLifecycle savedStateHandleHolderParam) {
            this.billingViewModelProvider = new SwitchingProvider<BillingViewModel>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 0);
            this.bootstrapViewModelProvider = new SwitchingProvider<BootstrapViewModel>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 1);
            this.castViewModelProvider = new SwitchingProvider<CastViewModel>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 2);
            this.deleteUserAccountViewModelProvider = new SwitchingProvider<DeleteUserAccountViewModel>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 3);
            this.forgotPasswordViewModelProvider = new SwitchingProvider<ForgotPasswordViewModel>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 4);
            this.loginViewModelProvider = new SwitchingProvider<LoginViewModel>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 5);
            this.pageViewModelProvider = new SwitchingProvider<PageViewModel>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 6);
            this.personalisationViewModelProvider = new SwitchingProvider<PersonalisationViewModel>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 7);
            this.programListViewModelProvider = new SwitchingProvider<ProgramListViewModel>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 8);
            this.registrationViewModelProvider = new SwitchingProvider<RegistrationViewModel>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 9);
            this.restorePurchaseViewModelProvider = new SwitchingProvider<RestorePurchaseViewModel>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 10);
            this.searchViewModelProvider = new SwitchingProvider<SearchViewModel>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 11);
            this.prineTiaViewModelProvider = new SwitchingProvider<PrineTiaViewModel>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 12);
            this.sharedViewModelProvider = new SwitchingProvider<SharedViewModel>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 13);
            this.tveDelegatedLoginViewModelProvider = new SwitchingProvider<TveDelegatedLoginViewModel>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 14);
            this.tveIntegratedLoginProvidersViewModelProvider = new SwitchingProvider<TveIntegratedLoginProvidersViewModel>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 15);
            this.tveIntegratedLoginTabsViewModelProvider = new SwitchingProvider<TveIntegratedLoginTabsViewModel>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 16);
            this.tveIntegratedLoginViewModelProvider = new SwitchingProvider<TveIntegratedLoginViewModel>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 17);
            this.tveIntegratedLoginWebViewViewModelProvider = new SwitchingProvider<TveIntegratedLoginWebViewViewModel>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 18);
            this.userAssetsViewModelProvider = new SwitchingProvider<UserAssetsViewModel>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 19);
            this.videoPlayerViewModelProvider = new SwitchingProvider<VideoPlayerViewModel>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 20);
        }

        @Override
        public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
            // The size hint of 21 matches the number of entries. Guava's builder throws
            // IllegalArgumentException at build() if two puts share a key, so every class
            // must be unique. Each key must also appear in getViewModelKeys().
            return ImmutableMap.<Class<?>, Provider<ViewModel>>builderWithExpectedSize(21).put(BillingViewModel.class, (Provider) billingViewModelProvider).put(BootstrapViewModel.class, (Provider) bootstrapViewModelProvider).put(CastViewModel.class, (Provider) castViewModelProvider).put(DeleteUserAccountViewModel.class, (Provider) deleteUserAccountViewModelProvider).put(ForgotPasswordViewModel.class, (Provider) forgotPasswordViewModelProvider).put(LoginViewModel.class, (Provider) loginViewModelProvider).put(PageViewModel.class, (Provider) pageViewModelProvider).put(PersonalisationViewModel.class, (Provider) personalisationViewModelProvider).put(ProgramListViewModel.class, (Provider) programListViewModelProvider).put(RegistrationViewModel.class, (Provider) registrationViewModelProvider).put(RestorePurchaseViewModel.class, (Provider) restorePurchaseViewModelProvider).put(SearchViewModel.class, (Provider) searchViewModelProvider).put(PrineTiaViewModel.class, (Provider) prineTiaViewModelProvider).put(SharedViewModel.class, (Provider) sharedViewModelProvider).put(TveDelegatedLoginViewModel.class, (Provider) tveDelegatedLoginViewModelProvider).put(TveIntegratedLoginProvidersViewModel.class, (Provider) tveIntegratedLoginProvidersViewModelProvider).put(TveIntegratedLoginTabsViewModel.class, (Provider) tveIntegratedLoginTabsViewModelProvider).put(TveIntegratedLoginViewModel.class, (Provider) tveIntegratedLoginViewModelProvider).put(TveIntegratedLoginWebViewViewModel.class, (Provider) tveIntegratedLoginWebViewViewModelProvider).put(UserAssetsViewModel.class, (Provider) userAssetsViewModelProvider).put(VideoPlayerViewModel.class, (Provider) videoPlayerViewModelProvider).build();
        }

        @Override
        public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
            // No ViewModel here is built with assisted injection.
            return ImmutableMap.of();
        }

        /**
         * Builds the ViewModel selected by id on every get(), without caching. Ids 0 to 20 are
         * valid, and any other id throws AssertionError.
         */
        public static final class SwitchingProvider<T> implements Provider<T> {
            public final AppComponentImpl appComponentImpl;

            public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

            public final ViewModelComponentImpl viewModelComponentImpl;

            public final int id;

            public SwitchingProvider(AppComponentImpl appComponentImplParam,
                                     ActivityRetainedComponentImpl activityRetainedComponentImplParam,
                                     ViewModelComponentImpl viewModelComponentImplParam, int id) {
                this.appComponentImpl = appComponentImplParam;
                this.activityRetainedComponentImpl = activityRetainedComponentImplParam;
                this.viewModelComponentImpl = viewModelComponentImplParam;
                this.id = id;
            }

            @Override
            public T get() {
                switch (id) {
                    // BillingViewModel takes IapPlugin as a Provider but BillingRepository by
                    // value. The value pulls in AuthRepository and UserRepository through root
                    // case 16.
                    case 0:
                        return (T) new BillingViewModel(appComponentImpl.providesProvider.get(), ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule), appComponentImpl.iapPluginProvider, appComponentImpl.provideUserDataStoreProvider.get(), appComponentImpl.userRepositoryProvider.get(), appComponentImpl.billingRepositoryProvider.get(), appComponentImpl.billingDataStoreProvider.get(), appComponentImpl.analyticsProvider.get());
                    // BootstrapViewModel takes eleven arguments, including PluginLoader and
                    // ConsentManager by value. Creating it while the root is still empty builds
                    // most of the root graph.
                    case 1:
                        return (T) new BootstrapViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule), appComponentImpl.providesProvider.get(), appComponentImpl.authRepositoryProvider.get(), appComponentImpl.userRepositoryProvider.get(), appComponentImpl.epgRepositoryProvider.get(), appComponentImpl.analyticsProvider.get(), appComponentImpl.provideUserDataStoreProvider.get(), appComponentImpl.preferencesDataStoreProvider.get(), appComponentImpl.pluginLoaderProvider.get(), appComponentImpl.consentManagerProvider.get(), BuildTypeProvider.provideBuildType());
                    case 2:
                        return (T) new CastViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule), appComponentImpl.providesProvider.get(), appComponentImpl.contentRepositoryProvider.get(), appComponentImpl.playbackRepositoryProvider.get(), appComponentImpl.provideUserDataStoreProvider.get(), appComponentImpl.apiConfigProvider.get());
                    // DeleteUserAccountViewModel takes UserRepository before AuthRepository.
                    // Because UserRepository builds AuthRepository itself, the second get() finds
                    // it cached.
                    case 3:
                        return (T) new DeleteUserAccountViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule), appComponentImpl.userRepositoryProvider.get(), appComponentImpl.authRepositoryProvider.get());
                    case 4:
                        return (T) new ForgotPasswordViewModel(appComponentImpl.authRepositoryProvider.get(), appComponentImpl.authUiRepositoryProvider.get());
                    case 5:
                        return (T) new LoginViewModel(appComponentImpl.authRepositoryProvider.get(), appComponentImpl.authUiRepositoryProvider.get(), appComponentImpl.provideUserDataStoreProvider.get());
                    case 6:
                        return (T) new PageViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule), appComponentImpl.dynamicUiRepositoryProvider.get(), appComponentImpl.contentRepositoryProvider.get());
                    case 7:
                        return (T) new PersonalisationViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule), appComponentImpl.userRepositoryProvider.get());
                    case 8:
                        return (T) new ProgramListViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule), appComponentImpl.providesProvider.get(), appComponentImpl.epgRepositoryProvider.get(), appComponentImpl.providesProvider2);
                    case 9:
                        return (T) new RegistrationViewModel(appComponentImpl.authRepositoryProvider.get(), appComponentImpl.authUiRepositoryProvider.get(), appComponentImpl.provideUserDataStoreProvider.get());
                    case 10:
                        return (T) new RestorePurchaseViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule), appComponentImpl.iapPluginProvider, appComponentImpl.billingRepositoryProvider.get(), appComponentImpl.userRepositoryProvider.get());
                    // RestorePurchaseViewModel, like BillingViewModel, takes IapPlugin as a
                    // Provider and BillingRepository by value.
                    case 11:
                        return (T) new SearchViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule), appComponentImpl.providesProvider.get(), appComponentImpl.dynamicUiRepositoryProvider.get(), appComponentImpl.providePlayerSessionManagerProvider.get());
                    case 12:
                        return (T) new PrineTiaViewModel(appComponentImpl.authRepositoryProvider.get(), appComponentImpl.provideUserDataStoreProvider.get(), appComponentImpl.providesProvider2);
                    // SharedViewModel has no dependencies, so each get() is a plain constructor
                    // call.
                    case 13:
                        return (T) new SharedViewModel();
                    // Cases 14 to 18 all share the AuthTveRepository singleton and UserDataStore.
                    // Only cases 14 and 16 also receive ConfigRepository.
                    case 14:
                        return (T) new TveDelegatedLoginViewModel(appComponentImpl.providesProvider.get(), appComponentImpl.authTveRepositoryProvider.get(), appComponentImpl.provideUserDataStoreProvider.get());
                    case 15:
                        return (T) new TveIntegratedLoginProvidersViewModel(appComponentImpl.authTveRepositoryProvider.get(), appComponentImpl.provideUserDataStoreProvider.get());
                    case 16:
                        return (T) new TveIntegratedLoginTabsViewModel(appComponentImpl.authTveRepositoryProvider.get(), appComponentImpl.providesProvider.get(), appComponentImpl.provideUserDataStoreProvider.get());
                    case 17:
                        return (T) new TveIntegratedLoginViewModel(appComponentImpl.authTveRepositoryProvider.get(), appComponentImpl.provideUserDataStoreProvider.get());
                    case 18:
                        return (T) new TveIntegratedLoginWebViewViewModel(appComponentImpl.authTveRepositoryProvider.get(), appComponentImpl.provideUserDataStoreProvider.get());
                    case 19:
                        return (T) new UserAssetsViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule), appComponentImpl.providesProvider.get(), appComponentImpl.dynamicUiRepositoryProvider.get(), appComponentImpl.providePlayerSessionManagerProvider.get());
                    // VideoPlayerViewModel takes DownloadManager and BeaconRepository by value.
                    // DownloadManager builds the plugin loader chain if it is missing.
                    case 20:
                        return (T) new VideoPlayerViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.applicationContextModule), appComponentImpl.playbackRepositoryProvider.get(), appComponentImpl.contentRepositoryProvider.get(), appComponentImpl.provideUserDataStoreProvider.get(), appComponentImpl.downloadManagerProvider.get(), appComponentImpl.beaconRepositoryProvider.get());
                    default:
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Needs a service before build(). The setter rejects null, and build() fails if it was never
     * called.
     */
    public static final class ServiceComponentBuilder implements dagger.hilt.android.internal.builders.ServiceComponentBuilder {
        public final AppComponentImpl appComponentImpl;

        public Service service;

        public ServiceComponentBuilder(AppComponentImpl appComponentImplParam) {
            this.appComponentImpl = appComponentImplParam;
        }

        @Override
        public ServiceComponentBuilder service(Service service) {
            this.service = Preconditions.checkNotNull(service);
            return this;
        }

        @Override
        public AppNavigationBase build() {
            Preconditions.checkBuilderRequirement(service, Service.class);
            return new ServiceComponentImpl(appComponentImpl, service);
        }
    }

    /**
     * Per-service component with no bindings of its own. Its inject method reads only root
     * providers.
     */
    public static final class ServiceComponentImpl extends AppNavigationBase {
        public final AppComponentImpl appComponentImpl;

        public final ServiceComponentImpl serviceComponentImpl = this;

        public ServiceComponentImpl(AppComponentImpl appComponentImplParam, Service serviceParam) {
            this.appComponentImpl = appComponentImplParam;


        }

        /**
         * Injects five singletons plus the IapPlugin Provider. Because BillingRepository arrives
         * by value, AuthRepository and UserRepository are built here if they do not exist yet.
         */
        public final IAPValidationService injectIAPValidationService(IAPValidationService iAPValidationService) {
            IapValidationServiceMembersInjector.injectBillingDataStore(iAPValidationService, appComponentImpl.billingDataStoreProvider.get());
            IapValidationServiceMembersInjector.injectUserDataStore(iAPValidationService, appComponentImpl.provideUserDataStoreProvider.get());
            IapValidationServiceMembersInjector.injectBillingRepository(iAPValidationService, appComponentImpl.billingRepositoryProvider.get());
            IapValidationServiceMembersInjector.injectUserRepository(iAPValidationService, appComponentImpl.userRepositoryProvider.get());
            IapValidationServiceMembersInjector.injectConfigRepository(iAPValidationService, appComponentImpl.providesProvider.get());
            IapValidationServiceMembersInjector.injectIapPlugin(iAPValidationService, appComponentImpl.iapPluginProvider);
            return iAPValidationService;
        }

        @Override
        public void inject(IAPValidationService iAPValidationService) {
            injectIAPValidationService(iAPValidationService);
        }
    }
}
