/*
 * Sends a contact message built from three text fields through the injected Retrofit RestApi and
 * reports the outcome in an alert. One shared TextWatcher keeps the send button enabled only while
 * all three fields hold text. Tapping send hides the keyboard, disables the button, shows a
 * LoadingDialog kept in `dialog`, then posts the Contact. The reply closes that dialog and opens
 * an alert with either a success text or the server's error messages. Closing the alert re-enables
 * the button through the listener callbacks.
 */
package com.norranix.naipesnegros.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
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
import com.norranix.naipesnegros.dialog.AlertMessageDialog
import com.norranix.naipesnegros.dialog.LoadingDialog
import com.norranix.naipesnegros.model.Contact
import com.norranix.naipesnegros.network.RestApi
import com.norranix.naipesnegros.store.UserStore
import com.norranix.naipesnegros.utils.InputUtils
import javax.inject.Inject
import retrofit2.Retrofit

class ContactFragment : Fragment(), LoadingDialog.LoadingDialogListener, AlertMessageDialog.NoticeDialogListener {

    @Inject
    lateinit var retrofit: Retrofit

    @Inject
    lateinit var userStore: UserStore

    var dialog: DialogFragment? = null

    /**
     * The same watcher instance is attached to all three fields, so it rereads every field instead
     * of using the changed text `s`.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Sending is only allowed once every field has content
            enableUI(
                requireView().findViewById<EditText>(R.id.nameEditText).text.toString().isNotEmpty() &&
                        requireView().findViewById<EditText>(R.id.emailEditText).text.toString().isNotEmpty() &&
                        requireView().findViewById<EditText>(R.id.messageEditText).text.toString().isNotEmpty()
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (activity?.applicationContext as App).appComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_contact, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI(view)
    }

    private fun setupUI(view: View) {
        requireView().findViewById<Button>(R.id.sendButton).setOnClickListener(sendButtonClicked)
        requireView().findViewById<Button>(R.id.backButton).setOnClickListener {
            findNavController().popBackStack()
        }

        requireView().findViewById<EditText>(R.id.nameEditText)
            .addTextChangedListener(textWatcher)

        requireView().findViewById<EditText>(R.id.emailEditText)
            .addTextChangedListener(textWatcher)

        requireView().findViewById<EditText>(R.id.messageEditText)
            .addTextChangedListener(textWatcher)

        InputUtils.setupTapOutside(view, requireActivity())
    }

    /**
     * The alert is held only in a local that shadows the `dialog` field, so the field keeps
     * pointing at the loading dialog; nothing is shown while the fragment has no activity.
     */
    private fun showDialog(description: String, cancellable: Boolean = false) {
        val dialog = AlertMessageDialog(
            this,
            "Contacto",
            description,
            "Aceptar",
            cancellable
        )

        activity?.supportFragmentManager?.let {
            dialog.show(it, "AlertMessageDialog")
        }
    }

    private val sendButtonClicked = View.OnClickListener {

        hideKeyBoard()
        // Disabling the button before the request starts stops repeated taps from sending the same
        // message twice.
        enableUI(false)

        dialog = LoadingDialog(
            this,
            "Contacto",
            "Enviando...",
            "Cancelar"
        )

        activity?.supportFragmentManager?.let {
            dialog?.show(it, "LoadingDialog")
        }

        val contact = Contact(
            requireView().findViewById<EditText>(R.id.nameEditText).text.toString(),
            requireView().findViewById<EditText>(R.id.emailEditText).text.toString(),
            requireView().findViewById<EditText>(R.id.messageEditText).text.toString(),
        )

        // The loading dialog is dismissed first, whatever the outcome, and a reply that arrives
        // after the view is gone skips both alerts.
        retrofit.create(RestApi::class.java)?.contact(contact)?.process { response, throwable ->
            dialog?.dismiss()
            // A reply that comes after the player left the screen is dropped.
            if (view == null) return@process

            if (response?.ok == true) {
                showDialog(
                        "Hemos enviado tu mensaje, en breve te contactaremos. " +
                                "Recuerda revisar tu casilla de spam."
                )
            } else {
                val errorsMessage =
                    if (response?.errors != null)
                        // Each message gets its own trailing newline, e.g. errors "a" and "b"
                        // become "a\nb\n", which puts one message per line under the heading.
                        response.errors!!.joinToString("") { "${it.message}\n" }
                    else null

                showDialog("Por favor, verifica lo siguiente:\n\n$errorsMessage")
                // Only the failure path re-enables right away; after a success the button stays
                // off until the alert is closed and onDialogPositiveClick turns it back on.
                enableUI(true)
            }
        }
    }

    private fun hideKeyBoard() {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // When no view has focus, the token of a newly created View is passed instead.
        imm.hideSoftInputFromWindow(requireActivity().currentFocus?.windowToken
            ?: View(activity).windowToken, 0)
    }

    private fun enableUI(enable: Boolean) {
        // Only the send button is toggled; the text fields stay editable while a message is being
        // sent.
        requireView().findViewById<Button>(R.id.sendButton).isEnabled = enable
    }

    /**
     * Both listener overloads behave the same: they close the dialog that called them and turn the
     * send button back on, even though the fields still hold the sent text.
     */
    override fun onDialogPositiveClick(dialog: DialogFragment) {
        dialog.dismiss()
        enableUI(true)
    }

    override fun onDialogPositiveClick(dialog: DialogFragment, cancellable: Boolean) {
        dialog.dismiss()
        enableUI(true)
    }
}
