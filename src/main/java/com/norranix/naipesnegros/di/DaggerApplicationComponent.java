/*
 * Builds the application's object graph. A builder collects the network, user and sound modules,
 * and build produces a component whose initialize step wraps each module factory in a caching
 * provider. Each of the eight bindings is created lazily on its first get and then reused for the
 * life of that component, so all injected targets share the same objects. Each public inject
 * overload forwards to a private helper that pulls the needed values and writes them into the
 * target's fields through the per-class injector setters. Providers are wired in dependency order
 * before any inject call can run.
 */
package com.norranix.naipesnegros.di;

import android.content.SharedPreferences;

import com.norranix.naipesnegros.activity.FixtureActivity;
import com.norranix.naipesnegros.activity.FixtureActivity_MembersInjector;
import com.norranix.naipesnegros.activity.MainActivity;
import com.norranix.naipesnegros.activity.MainActivity_MembersInjector;
import com.norranix.naipesnegros.activity.WebViewActivity;
import com.norranix.naipesnegros.activity.WebViewActivity_MembersInjector;
import com.norranix.naipesnegros.config.Config;
import com.norranix.naipesnegros.fragment.BaseFragment;
import com.norranix.naipesnegros.fragment.BaseFragment_MembersInjector;
import com.norranix.naipesnegros.fragment.ContactFragment;
import com.norranix.naipesnegros.fragment.ContactFragment_MembersInjector;
import com.norranix.naipesnegros.fragment.FacebookLinkAccountFragment;
import com.norranix.naipesnegros.fragment.FacebookLinkAccountFragment_MembersInjector;
import com.norranix.naipesnegros.fragment.HomeFragment;
import com.norranix.naipesnegros.fragment.HomeFragment_MembersInjector;
import com.norranix.naipesnegros.fragment.LobbyRoomFragment;
import com.norranix.naipesnegros.fragment.LoginFragment;
import com.norranix.naipesnegros.fragment.LoginFragment_MembersInjector;
import com.norranix.naipesnegros.fragment.LoginOptionsFragment;
import com.norranix.naipesnegros.fragment.LoginOptionsFragment_MembersInjector;
import com.norranix.naipesnegros.fragment.RecoverFragment;
import com.norranix.naipesnegros.fragment.RecoverFragment_MembersInjector;
import com.norranix.naipesnegros.fragment.SignUpFragment;
import com.norranix.naipesnegros.fragment.SignUpFragment_MembersInjector;
import com.norranix.naipesnegros.fragment.SimpleMatchFragment;
import com.norranix.naipesnegros.fragment.StartFragment;
import com.norranix.naipesnegros.fragment.StartFragment_MembersInjector;
import com.norranix.naipesnegros.fragment.TableFragment;
import com.norranix.naipesnegros.fragment.TableFragment_MembersInjector;
import com.norranix.naipesnegros.fragment.WelcomeFragment;
import com.norranix.naipesnegros.fragment.WelcomeFragment_MembersInjector;
import com.norranix.naipesnegros.manager.SoundManager;
import com.norranix.naipesnegros.service.CustomFirebaseMessagingService;
import com.norranix.naipesnegros.service.CustomFirebaseMessagingService_MembersInjector;
import com.norranix.naipesnegros.store.UserStore;
import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerApplicationComponent {
  private DaggerApplicationComponent() {
  }

  // Entry point; the returned builder must receive netModule and userModule before build, while
  // soundModule is optional.
  public static Builder builder() {
    return new Builder();
  }

  // Holds the modules until build. Each setter rejects null immediately with a
  // NullPointerException and returns the same builder so calls chain. Calling a setter twice keeps
  // the last module.
  public static final class Builder {
    private NetModule netModule;

    private UserModule userModule;

    private SoundModule soundModule;

    private Builder() {
    }

    public Builder netModule(NetModule netModule) {
      this.netModule = Preconditions.checkNotNull(netModule);
      return this;
    }

    public Builder userModule(UserModule userModule) {
      this.userModule = Preconditions.checkNotNull(userModule);
      return this;
    }

    public Builder soundModule(SoundModule soundModule) {
      this.soundModule = Preconditions.checkNotNull(soundModule);
      return this;
    }

    /**
     * Throws IllegalStateException if netModule or userModule was never set. A missing soundModule
     * is replaced by a default-constructed one, so a builder given only the two required modules
     * still yields a complete component. Each build call creates a separate component with its own
     * caches.
     */
    public ApplicationComponent build() {
      Preconditions.checkBuilderRequirement(netModule, NetModule.class);
      Preconditions.checkBuilderRequirement(userModule, UserModule.class);
      if (soundModule == null) {
        this.soundModule = new SoundModule();
      }
      return new ApplicationComponentImpl(netModule, userModule, soundModule);
    }
  }

  // Holds one caching provider per binding; the fields are filled once in initialize and read by
  // every injection helper, so values are shared across all inject calls on this component.
  private static final class ApplicationComponentImpl implements ApplicationComponent {
    private final ApplicationComponentImpl applicationComponentImpl = this;

    /**
     * Shared by both Retrofit providers and by the fragments and the service that receive Gson
     * directly.
     */
    private Provider<Gson> provideGsonProvider;

    /**
     * Feeds the OkHttpClient and UserStore factories as well as the screens that read preferences
     * directly.
     */
    private Provider<SharedPreferences> provideSharedPreferencesProvider;

    private Provider<OkHttpClient> provideOkHttpClientProvider;

    private Provider<Retrofit> provideRetrofitProvider;

    private Provider<UserStore> provideUserStoreProvider;

    private Provider<Config> provideConfigProvider;

    /**
     * Second Retrofit binding, built from the same Gson and client as provideRetrofitProvider but
     * through the module's pictures method; only SignUpFragment receives it here.
     */
    private Provider<Retrofit> provideRetrofitPicturesProvider;

    /**
     * Only SignUpFragment and TableFragment receive this.
     */
    private Provider<SoundManager> providesSoundManagerProvider;

    private ApplicationComponentImpl(NetModule netModuleParam, UserModule userModuleParam,
        SoundModule soundModuleParam) {

      initialize(netModuleParam, userModuleParam, soundModuleParam);

    }

    /**
     * Order matters because each factory's create captures the current value of the provider
     * fields it depends on. SharedPreferences and Gson must therefore be assigned before the
     * OkHttpClient, Retrofit and UserStore factories that use them. Swapping these lines would
     * hand a factory a null provider, which fails on its first get. Nothing is built here, only
     * wired.
     */
    private void initialize(final NetModule netModuleParam, final UserModule userModuleParam,
        final SoundModule soundModuleParam) {
      // DoubleCheck runs the module method at most once per component and returns the cached
      // object afterwards, using double-checked locking so concurrent first calls still see one
      // instance.
      this.provideGsonProvider = DoubleCheck.provider(NetModule_ProvideGsonFactory.create(netModuleParam));

      this.provideSharedPreferencesProvider = DoubleCheck.provider(NetModule_ProvideSharedPreferencesFactory.create(netModuleParam));

      // Example of the chain: the first get on this provider reads SharedPreferences through its
      // provider, creates the client and caches it. Later Retrofit gets reuse that same client.
      this.provideOkHttpClientProvider = DoubleCheck.provider(NetModule_ProvideOkHttpClientFactory.create(netModuleParam, provideSharedPreferencesProvider));

      // The first get here triggers Gson and OkHttpClient creation (and SharedPreferences through
      // the client) if they do not exist yet, so the first target needing Retrofit pays for
      // building the whole network stack.
      this.provideRetrofitProvider = DoubleCheck.provider(NetModule_ProvideRetrofitFactory.create(netModuleParam, provideGsonProvider, provideOkHttpClientProvider));

      // UserStore depends only on SharedPreferences, so it and the client share one preferences
      // object.
      this.provideUserStoreProvider = DoubleCheck.provider(UserModule_ProvideUserStoreFactory.create(userModuleParam, provideSharedPreferencesProvider));

      // Config has no dependencies inside this component; it comes solely from the user module.
      this.provideConfigProvider = DoubleCheck.provider(UserModule_ProvideConfigFactory.create(userModuleParam));

      this.provideRetrofitPicturesProvider = DoubleCheck.provider(NetModule_ProvideRetrofitPicturesFactory.create(netModuleParam, provideGsonProvider, provideOkHttpClientProvider));

      // The sound module may be the default instance made in build.
      this.providesSoundManagerProvider = DoubleCheck.provider(SoundModule_ProvidesSoundManagerFactory.create(soundModuleParam));
    }

    /**
     * Each public overload hands off to a private helper; the helper returns the same object that
     * was passed in.
     */
    @Override
    public void inject(WelcomeFragment fragment) {
      injectWelcomeFragment(fragment);
    }

    @Override
    public void inject(StartFragment fragment) {
      injectStartFragment(fragment);
    }

    @Override
    public void inject(SignUpFragment fragment) {
      injectSignUpFragment(fragment);
    }

    @Override
    public void inject(LoginFragment fragment) {
      injectLoginFragment(fragment);
    }

    @Override
    public void inject(LoginOptionsFragment fragment) {
      injectLoginOptionsFragment(fragment);
    }

    @Override
    public void inject(FacebookLinkAccountFragment fragment) {
      injectFacebookLinkAccountFragment(fragment);
    }

    @Override
    public void inject(BaseFragment fragment) {
      injectBaseFragment(fragment);
    }

    @Override
    public void inject(HomeFragment fragment) {
      injectHomeFragment(fragment);
    }

    @Override
    public void inject(LobbyRoomFragment fragment) {
      injectLobbyRoomFragment(fragment);
    }

    @Override
    public void inject(SimpleMatchFragment fragment) {
      injectSimpleMatchFragment(fragment);
    }

    @Override
    public void inject(TableFragment fragment) {
      injectTableFragment(fragment);
    }

    @Override
    public void inject(ContactFragment fragment) {
      injectContactFragment(fragment);
    }

    @Override
    public void inject(WebViewActivity activity) {
      injectWebViewActivity(activity);
    }

    @Override
    public void inject(MainActivity activity) {
      injectMainActivity(activity);
    }

    @Override
    public void inject(FixtureActivity activity) {
      injectFixtureActivity(activity);
    }

    @Override
    public void inject(RecoverFragment fragment) {
      injectRecoverFragment(fragment);
    }

    @Override
    public void inject(CustomFirebaseMessagingService service) {
      injectCustomFirebaseMessagingService(service);
    }

    /**
     * Calls get on each provider in order; the first get of a binding builds it, so this order
     * decides which objects are created first when this fragment is the first target injected.
     */
    private WelcomeFragment injectWelcomeFragment(WelcomeFragment instance) {
      WelcomeFragment_MembersInjector.injectRetrofit(instance, provideRetrofitProvider.get());
      WelcomeFragment_MembersInjector.injectUserStore(instance, provideUserStoreProvider.get());
      return instance;
    }

    private StartFragment injectStartFragment(StartFragment instance) {
      StartFragment_MembersInjector.injectUserStore(instance, provideUserStoreProvider.get());
      StartFragment_MembersInjector.injectRetrofit(instance, provideRetrofitProvider.get());
      StartFragment_MembersInjector.injectSharedPreferences(instance, provideSharedPreferencesProvider.get());
      StartFragment_MembersInjector.injectConfig(instance, provideConfigProvider.get());
      return instance;
    }

    /**
     * The only helper that receives both Retrofit bindings, plus the shared SoundManager.
     */
    private SignUpFragment injectSignUpFragment(SignUpFragment instance) {
      SignUpFragment_MembersInjector.injectRetrofit(instance, provideRetrofitProvider.get());
      SignUpFragment_MembersInjector.injectRetrofitPictures(instance, provideRetrofitPicturesProvider.get());
      SignUpFragment_MembersInjector.injectConfig(instance, provideConfigProvider.get());
      SignUpFragment_MembersInjector.injectUserStore(instance, provideUserStoreProvider.get());
      SignUpFragment_MembersInjector.injectSoundManager(instance, providesSoundManagerProvider.get());
      return instance;
    }

    private LoginFragment injectLoginFragment(LoginFragment instance) {
      LoginFragment_MembersInjector.injectRetrofit(instance, provideRetrofitProvider.get());
      LoginFragment_MembersInjector.injectUserStore(instance, provideUserStoreProvider.get());
      LoginFragment_MembersInjector.injectConfig(instance, provideConfigProvider.get());
      return instance;
    }

    private LoginOptionsFragment injectLoginOptionsFragment(LoginOptionsFragment instance) {
      LoginOptionsFragment_MembersInjector.injectRetrofit(instance, provideRetrofitProvider.get());
      LoginOptionsFragment_MembersInjector.injectUserStore(instance, provideUserStoreProvider.get());
      LoginOptionsFragment_MembersInjector.injectConfig(instance, provideConfigProvider.get());
      return instance;
    }

    private FacebookLinkAccountFragment injectFacebookLinkAccountFragment(
        FacebookLinkAccountFragment instance) {
      FacebookLinkAccountFragment_MembersInjector.injectRetrofit(instance, provideRetrofitProvider.get());
      FacebookLinkAccountFragment_MembersInjector.injectUserStore(instance, provideUserStoreProvider.get());
      FacebookLinkAccountFragment_MembersInjector.injectConfig(instance, provideConfigProvider.get());
      return instance;
    }

    private BaseFragment injectBaseFragment(BaseFragment instance) {
      BaseFragment_MembersInjector.injectUserStore(instance, provideUserStoreProvider.get());
      BaseFragment_MembersInjector.injectGson(instance, provideGsonProvider.get());
      BaseFragment_MembersInjector.injectRetrofit(instance, provideRetrofitProvider.get());
      BaseFragment_MembersInjector.injectConfig(instance, provideConfigProvider.get());
      return instance;
    }

    /**
     * Fills the four fields set through BaseFragment's injector, exactly as injectBaseFragment
     * does, then adds the SharedPreferences field set through HomeFragment's own injector.
     */
    private HomeFragment injectHomeFragment(HomeFragment instance) {
      BaseFragment_MembersInjector.injectUserStore(instance, provideUserStoreProvider.get());
      BaseFragment_MembersInjector.injectGson(instance, provideGsonProvider.get());
      BaseFragment_MembersInjector.injectRetrofit(instance, provideRetrofitProvider.get());
      BaseFragment_MembersInjector.injectConfig(instance, provideConfigProvider.get());
      HomeFragment_MembersInjector.injectSharedPreferences(instance, provideSharedPreferencesProvider.get());
      return instance;
    }

    /**
     * Receives only the BaseFragment-level fields; no injector of its own is called.
     */
    private LobbyRoomFragment injectLobbyRoomFragment(LobbyRoomFragment instance) {
      BaseFragment_MembersInjector.injectUserStore(instance, provideUserStoreProvider.get());
      BaseFragment_MembersInjector.injectGson(instance, provideGsonProvider.get());
      BaseFragment_MembersInjector.injectRetrofit(instance, provideRetrofitProvider.get());
      BaseFragment_MembersInjector.injectConfig(instance, provideConfigProvider.get());
      return instance;
    }

    private SimpleMatchFragment injectSimpleMatchFragment(SimpleMatchFragment instance) {
      BaseFragment_MembersInjector.injectUserStore(instance, provideUserStoreProvider.get());
      BaseFragment_MembersInjector.injectGson(instance, provideGsonProvider.get());
      BaseFragment_MembersInjector.injectRetrofit(instance, provideRetrofitProvider.get());
      BaseFragment_MembersInjector.injectConfig(instance, provideConfigProvider.get());
      return instance;
    }

    /**
     * Gets Retrofit, Config, SoundManager and Gson but no UserStore.
     */
    private TableFragment injectTableFragment(TableFragment instance) {
      TableFragment_MembersInjector.injectRetrofit(instance, provideRetrofitProvider.get());
      TableFragment_MembersInjector.injectConfig(instance, provideConfigProvider.get());
      TableFragment_MembersInjector.injectSoundManager(instance, providesSoundManagerProvider.get());
      TableFragment_MembersInjector.injectGson(instance, provideGsonProvider.get());
      return instance;
    }

    private ContactFragment injectContactFragment(ContactFragment instance) {
      ContactFragment_MembersInjector.injectRetrofit(instance, provideRetrofitProvider.get());
      ContactFragment_MembersInjector.injectUserStore(instance, provideUserStoreProvider.get());
      return instance;
    }

    /**
     * Only Config is needed here, so injecting this activity alone never builds the network
     * objects.
     */
    private WebViewActivity injectWebViewActivity(WebViewActivity instance) {
      WebViewActivity_MembersInjector.injectConfig(instance, provideConfigProvider.get());
      return instance;
    }

    private MainActivity injectMainActivity(MainActivity instance) {
      MainActivity_MembersInjector.injectSharedPreferences(instance, provideSharedPreferencesProvider.get());
      MainActivity_MembersInjector.injectRetrofit(instance, provideRetrofitProvider.get());
      return instance;
    }

    private FixtureActivity injectFixtureActivity(FixtureActivity instance) {
      FixtureActivity_MembersInjector.injectConfig(instance, provideConfigProvider.get());
      FixtureActivity_MembersInjector.injectRetrofit(instance, provideRetrofitProvider.get());
      return instance;
    }

    /**
     * Needs only Retrofit.
     */
    private RecoverFragment injectRecoverFragment(RecoverFragment instance) {
      RecoverFragment_MembersInjector.injectRetrofit(instance, provideRetrofitProvider.get());
      return instance;
    }

    /**
     * The messaging service gets the same UserStore and Gson instances as the screens, since both
     * come from this component's cached providers.
     */
    private CustomFirebaseMessagingService injectCustomFirebaseMessagingService(
        CustomFirebaseMessagingService instance) {
      CustomFirebaseMessagingService_MembersInjector.injectUserStore(instance, provideUserStoreProvider.get());
      CustomFirebaseMessagingService_MembersInjector.injectGson(instance, provideGsonProvider.get());
      return instance;
    }
  }
}
