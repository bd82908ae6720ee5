/*
 * Signs a player in with email and password and routes them onward by account state. Once the view
 * exists, setupUI wires the buttons; a tap on send disables the form, shows a loading dialog and
 * posts a token request, then on success stores the tokens and asks the server whether the account
 * is enabled. The outcome chooses between the error screen, home, Facebook linking or a
 * not-verified alert, and the shared User.currentUser is set on success. Replies arriving after
 * the view is gone are discarded.
 */
package com.norranix.naipesnegros.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.application.App
import com.norranix.naipesnegros.config.Config
import com.norranix.naipesnegros.dialog.AlertMessageDialog
import com.norranix.naipesnegros.dialog.LoadingDialog
import com.norranix.naipesnegros.extension.showAllowingStateLoss
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.network.RestApi
import com.norranix.naipesnegros.store.UserStore
import com.norranix.naipesnegros.utils.InputUtils
import javax.inject.Inject
import retrofit2.Retrofit

class LoginFragment : Fragment(), LoadingDialog.LoadingDialogListener {

    /**
     * Filled by the application's injection component in onCreate; reading any of them before that
     * throws.
     */
    @Inject lateinit var config: Config
    @Inject lateinit var retrofit: Retrofit
    @Inject lateinit var userStore: UserStore

    override fun onCreate(savedInstanceState: Bundle?) {
        (activity?.applicationContext as App).appComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI(view)
    }

    /**
     * Runs the two-request login chain; the form stays disabled until a failure alert or the
     * loading dialog's cancel re-enables it, or navigation leaves the screen.
     */
    private val loginButtonClicked = View.OnClickListener() {
        hideKeyBoard()
        enableUI(false)

        // Client credentials are read from Config.properties on each tap; a missing key gives
        // null, which is sent as is.
        var clientId: String? = config.getProperties("Config.properties").getProperty("ClientId")
        var clientSecret: String? = config.getProperties("Config.properties").getProperty("ClientSecret")
        val loadingDialog = LoadingDialog(this, "Ingresar", "Ingresando con tu usuario...", "Cancelar")
        activity?.supportFragmentManager?.let { loadingDialog.show(it, "LoadingDialog") }

        // The first argument selects the password flow; email and password are sent exactly as
        // typed, without trimming.
        retrofit.create(RestApi::class.java)
            .login(
                "password",
                clientId,
                clientSecret,
                requireView().findViewById<EditText>(R.id.emailEditText).text.toString(),
                requireView().findViewById<EditText>(R.id.passwordEditText).text.toString()
            )
            ?.process { oauthResponse, oauthError ->
                // A reply that comes after the player left the login screen is dropped.
                if (view == null) return@process
                // Any error field, or a missing access or refresh token, counts as failure; a null
                // response also lands here because both safe calls yield null.
                if (oauthResponse?.error != null || oauthResponse?.accessToken == null ||
                    oauthResponse.refreshToken == null) {
                    loadingDialog.dismiss()
                    // Dismissing first keeps the loading dialog from lingering over the error
                    // screen.
                    findNavController().navigate(R.id.action_LoginFragment_to_LoginErrorFragment)
                } else {
                    // Tokens are saved before the enabled check runs, and each later branch that
                    // abandons the login, the left-screen one and the not-enabled one, removes
                    // them again.
                    userStore.setAccessToken(
                        oauthResponse.accessToken,
                        oauthResponse.refreshToken,
                        oauthResponse.expiresIn
                    )

                    retrofit.create(RestApi::class.java)
                        .enabled()
                        ?.process { userResponse, error ->
                            // Leaving the login screen before this reply gives the login up.
                            if (view == null) {
                                userStore.removeAccessToken()
                                return@process
                            }
                            loadingDialog.dismiss()
                            // Only an explicit ok of true counts; a null response or false shows
                            // the verification alert.
                            if (userResponse?.ok == true) {
                                // The user is published through the shared User.currentUser, and a
                                // present facebookId sends them home, otherwise to Facebook
                                // linking.
                                User.currentUser = userResponse?.user
                                if (User.currentUser?.facebookId != null) {
                                    gotoHome()
                                } else {
                                    gotoLinkFacebookAccount()
                                }
                            } else {
                                userStore.removeAccessToken()
                                loadingDialog.dismissAllowingStateLoss()
                                // The alert's only button just closes it; the user stays on this
                                // screen, with the form enabled again, to retry.
                                val newFragment = AlertMessageDialog(
                                    object : AlertMessageDialog.NoticeDialogListener {
                                        override fun onDialogPositiveClick(
                                            dialog: DialogFragment,
                                            cancellable: Boolean
                                        ) {
                                            dialog.dismissAllowingStateLoss()
                                        }

                                    },
                                    "Ingreso",
                                    "Tu cuenta aún no ha sido verificada. Por favor, revisa tu casilla de e-mail para verificar tu cuenta.",
                                    "Aceptar"
                                )
                                newFragment.showAllowingStateLoss(
                                    activity?.supportFragmentManager, "AlertMessageDialog")
                                enableUI(true)
                            }
                        }
                }
            }
    }

    private fun setupUI(view: View) {
        requireView().findViewById<Button>(R.id.sendButton).apply {
            setOnClickListener(loginButtonClicked)
        }
        // Cancel and back both pop the back stack; recovery navigates straight to the destination
        // id rather than through an action.
        requireView().findViewById<Button>(R.id.cancelButton).apply {
            setOnClickListener { findNavController().popBackStack() }
        }
        requireView().findViewById<Button>(R.id.backButton).apply {
            setOnClickListener { findNavController().popBackStack() }
        }
        requireView().findViewById<Button>(R.id.recoverPasswordButton).apply {
            setOnClickListener { findNavController().navigate(R.id.RecoverFragment) }
        }
        //Setup Tap Outside to dismiss keyboard
        InputUtils.setupTapOutside(view, requireActivity())
        // Returning true consumes the editor action, so the keyboard's done key only hides the
        // keyboard and never submits the form.
        requireView().findViewById<EditText>(R.id.passwordEditText).setOnEditorActionListener { v, actionId, event ->
            InputUtils.hideKeyboard(requireActivity())
            true
        }
    }

    /**
     * Only send and cancel are toggled; back, recovery and the text fields stay usable during a
     * request.
     */
    internal fun enableUI(enable: Boolean) {
        requireView().findViewById<Button>(R.id.sendButton).apply { isEnabled = enable }
        requireView().findViewById<Button>(R.id.cancelButton).apply { isEnabled = enable }
    }

    internal fun gotoHome() {
        findNavController().navigate(R.id.action_LoginFragment_to_HomeFragment)

    }

    internal fun gotoLinkFacebookAccount() {
        findNavController().navigate(R.id.action_LoginFragment_to_FacebookLinkAccountFragment)
    }

    /**
     * Called by LoadingDialog's positive button ("Cancelar"); it re-enables the form but does not
     * stop the request already sent (its reply is dropped if the player has left the screen).
     */
    override fun onDialogPositiveClick(dialog: DialogFragment) {
        dialog.dismiss()
        enableUI(true)
    }

    private fun hideKeyBoard() {
        val imm: InputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view: View? = requireActivity().currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
