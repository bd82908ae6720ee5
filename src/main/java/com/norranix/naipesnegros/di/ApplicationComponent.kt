/*
 * Declares the Dagger component that joins NetModule, UserModule and SoundModule into one graph.
 * Its @Singleton scope makes each @Singleton provider hand out a single instance per component,
 * and App builds one component at startup. Each inject overload fills the @Inject members of the
 * object passed in, so every class that needs injection must have its own overload listed here.
 */
package com.norranix.naipesnegros.di

import com.norranix.naipesnegros.activity.FixtureActivity
import com.norranix.naipesnegros.activity.MainActivity
import com.norranix.naipesnegros.activity.WebViewActivity
import com.norranix.naipesnegros.fragment.BaseFragment
import com.norranix.naipesnegros.fragment.ContactFragment
import com.norranix.naipesnegros.fragment.FacebookLinkAccountFragment
import com.norranix.naipesnegros.fragment.HomeFragment
import com.norranix.naipesnegros.fragment.LobbyRoomFragment
import com.norranix.naipesnegros.fragment.LoginFragment
import com.norranix.naipesnegros.fragment.LoginOptionsFragment
import com.norranix.naipesnegros.fragment.RecoverFragment
import com.norranix.naipesnegros.fragment.SignUpFragment
import com.norranix.naipesnegros.fragment.SimpleMatchFragment
import com.norranix.naipesnegros.fragment.StartFragment
import com.norranix.naipesnegros.fragment.TableFragment
import com.norranix.naipesnegros.fragment.WelcomeFragment
import com.norranix.naipesnegros.service.CustomFirebaseMessagingService
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [NetModule::class, UserModule::class, SoundModule::class])
interface ApplicationComponent {
    /**
     * Dagger injects only the members of the declared parameter type, so a subclass passed here
     * gets BaseFragment's fields but not its own.
     */
    fun inject(baseFragment: BaseFragment)
    fun inject(activity: MainActivity)
    fun inject(startFragment: StartFragment)
    fun inject(loginFragment: LoginFragment)
    fun inject(signUpFragment: SignUpFragment)
    fun inject(loginOptionsFragment: LoginOptionsFragment)
    fun inject(welcomeFragment: WelcomeFragment)
    fun inject(lobbyRoomFragment: LobbyRoomFragment)
    fun inject(recoverFragment: RecoverFragment)
    fun inject(contactFragment: ContactFragment)
    fun inject(service: CustomFirebaseMessagingService)
    fun inject(facebookLinkAccountFragment: FacebookLinkAccountFragment)
    fun inject(homeFragment: HomeFragment)
    fun inject(fixtureActivity: FixtureActivity)
    fun inject(simpleMatchFragment: SimpleMatchFragment)
    fun inject(webViewActivity: WebViewActivity)
    fun inject(tableFragment: TableFragment)
}
