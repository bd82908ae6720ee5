/*
 * Lets a user have their password sent to an e-mail address. Pressing send hides the keyboard,
 * disables the buttons, shows a loading dialog, and calls the recover endpoint. The reply closes
 * the loading dialog, shows an alert with a success or failure text, and re-enables the buttons.
 * The success flag is passed to the alert as cancellable, and the two-argument positive callback
 * pops back when that flag is true.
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
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.application.App
import com.norranix.naipesnegros.dialog.AlertMessageDialog
import com.norranix.naipesnegros.dialog.LoadingDialog
import com.norranix.naipesnegros.extension.showAllowingStateLoss
import com.norranix.naipesnegros.network.RestApi
import com.norranix.naipesnegros.utils.InputUtils
import javax.inject.Inject
import retrofit2.Retrofit

class RecoverFragment : Fragment(), LoadingDialog.LoadingDialogListener,
    AlertMessageDialog.NoticeDialogListener {

    /**
     * Holds the alert currently shown. showDialog dismisses the old one before creating a new one,
     * so at most one alert stays open.
     */
    var dialog: DialogFragment? = null

    /**
     * Filled in onCreate; any use before then throws because the property is lateinit.
     */
    @Inject
    lateinit var retrofit: Retrofit

    private val recoverButtonClicked = View.OnClickListener {
        hideKeyBoard()
        enableUI(false)
        val loadingDialog = LoadingDialog(
            this,
            "Recuperar contraseña",
            "Enviando...",
            "Cancelar"
        )
        // The dialog is shown only when an activity exists, but the request below is still sent
        // either way.
        activity?.supportFragmentManager?.let { loadingDialog.show(it, "LoadingDialog") }
        val restApi = retrofit.create(RestApi::class.java)
        // The e-mail is sent exactly as typed, with no trimming or validation here.
        restApi.recover(email = requireView().findViewById<EditText>(R.id.emailEditText).text.toString())
            ?.process(lambda = { response, _ ->
                activity?.runOnUiThread {
                    loadingDialog.dismissAllowingStateLoss()
                    // A null response, such as a failed request, shows the same text as an
                    // unregistered e-mail. Only a reply with ok true shows the success text and
                    // passes true as the second argument.
                    showDialog(
                        response?.let {
                            if (it.ok) {
                                "Tu contraseña fue enviada a la dirección de e-mail que especificaste."
                            } else {
                                "El e-mail que ingresaste no se encuentra registrado por un usuario."
                            }
                        } ?: run {
                            "El e-mail que ingresaste no se encuentra registrado por un usuario."
                        },
                        response?.ok == true
                    )
                    enableUI(true)
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (activity?.applicationContext as App).appComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recover, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI(view)
    }

    private fun setupUI(view: View) {
        // requireView() returns the same view passed in, since setupUI runs from onViewCreated.
        requireView().findViewById<Button>(R.id.sendButton).setOnClickListener(
            recoverButtonClicked
        )
        requireView().findViewById<Button>(R.id.cancelButton).setOnClickListener {
            findNavController().popBackStack()
        }
        requireView().findViewById<Button>(R.id.backButton).setOnClickListener {
            findNavController().popBackStack()
        }

        // Setup tap outside (to dismiss keyboards).
        InputUtils.setupTapOutside(rootView = view, activity = requireActivity())

        // Returning true consumes the keyboard action, so it only hides the keyboard and never
        // triggers send.
        requireView().findViewById<EditText>(R.id.emailEditText).setOnEditorActionListener(
            TextView.OnEditorActionListener { _, _, _ ->
                InputUtils.hideKeyboard(activity = requireActivity())
                true
            })
    }

    //region Utils

    internal fun enableUI(enable: Boolean) {
        // Only send and cancel are toggled, so the back button stays usable while a request is in
        // flight.
        requireView().findViewById<Button>(R.id.sendButton).isEnabled = enable
        requireView().findViewById<Button>(R.id.cancelButton).isEnabled = enable
    }

    internal fun showDialog(
        description: String,
        cancellable: Boolean = false
    ) {
        dialog?.dismissAllowingStateLoss()
        dialog = AlertMessageDialog(
            this,
            "Recuperar contraseña",
            description,
            "Aceptar",
            cancellable = cancellable
        )
        // The alert is built every time but shown only while the fragment is visible.
        if (isVisible) dialog?.showAllowingStateLoss(
            activity?.supportFragmentManager,
            "AlertMessageDialog"
        )
    }

    //endregion

    //region NoticeDialogListener

    override fun onDialogPositiveClick(dialog: DialogFragment) {
        // This version only closes the alert and re-enables input, without navigating.
        dialog.dismiss()
        enableUI(true)
    }

    override fun onDialogPositiveClick(dialog: DialogFragment, cancellable: Boolean) {
        dialog.dismiss()
        enableUI(true)
        // cancellable is true only after a successful recovery, so only then does the screen leave
        // the recover page.
        if (cancellable) {
            findNavController().popBackStack()
        }
    }

    //endregion

    //region Private

    /**
     * It hides the keyboard.
     */
    private fun hideKeyBoard() {
        val imm =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The focused view's window token is used, with a new View as a fallback when nothing has
        // focus. Flag 0 adds no extra conditions to hiding.
        imm.hideSoftInputFromWindow(
            (requireActivity().currentFocus ?: View(requireActivity())).windowToken,
            0
        )
    }

    //endregion

}
