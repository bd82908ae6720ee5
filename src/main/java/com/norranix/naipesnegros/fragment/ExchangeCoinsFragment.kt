/*
 * Exchanges a number of coins for a withdrawal request through the RestApi, using `retrofit` from
 * BaseFragment. Setup first fetches the coin value with input disabled and leaves the screen if
 * none comes back. The exchange button checks the amount, shows a loading dialog and keeps the
 * request in `call` so the dialog's button can cancel it. On success the local balance is lowered
 * and a CoinsUpdate is posted on the default EventBus. A single `dialog` field holds whichever
 * dialog is up, and each new one dismisses the one before it.
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.dialog.AlertMessageDialog
import com.norranix.naipesnegros.dialog.LoadingDialog
import com.norranix.naipesnegros.event.CoinsUpdate
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.model.response.CoinValueResponse
import com.norranix.naipesnegros.model.response.RestResponse
import com.norranix.naipesnegros.network.RestApi
import com.norranix.naipesnegros.network.Simple
import com.norranix.naipesnegros.utils.InputUtils
import org.greenrobot.eventbus.EventBus

class ExchangeCoinsFragment : BaseFragment(),
    LoadingDialog.LoadingDialogListener,
    AlertMessageDialog.NoticeDialogListener {

    var dialog: DialogFragment? = null

    var call: Simple<RestResponse>? = null

    /**
     * This is assigned only after a successful coin value fetch; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var coinValueResponse: CoinValueResponse

    private val onBackButtonClicked = View.OnClickListener {
        findNavController().popBackStack()
    }

    private val onExchangeButtonClicked = View.OnClickListener {
        val amount = requireView()
            .findViewById<EditText>(R.id.coinsToExchangeEditText)
            .text.toString().toIntOrNull()

        InputUtils.hideKeyboard(requireActivity())

        // toIntOrNull yields null for text such as "abc" or "99999999999", and negative values
        // also fail the check, so both get the prompt; zero is let through to doExchange.
        if ((amount != null) && (amount >= 0)) doExchange(amount)
        else showDialog("Debes ingresar la cantidad de monedas que deseas canjear")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_exchange_coins, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.backButton).setOnClickListener(onBackButtonClicked)

        setupUI(view)
    }

    override fun setupUI(view: View) {
        super.setupUI(view)
        requireView().findViewById<Button>(R.id.exchangeButton)
            .setOnClickListener(onExchangeButtonClicked)

        // Because setupUI runs on every onViewCreated, the coin value is fetched again each time
        // the view is recreated.
        fetchCoinValue()
    }

    private fun fetchCoinValue() {
        enableUI(false)

        retrofit.create(RestApi::class.java)?.coinValue()?.process { response, _ ->
            // A reply that comes after the player left the screen is dropped.
            if (view == null) return@process
            // Navigation and widget changes are posted to the main thread, because the callback
            // thread is not fixed by this code.
            requireActivity().runOnUiThread {
                // Without a coin value there is nothing to exchange, so leave the screen
                if (response == null) findNavController().popBackStack()
                else {
                    coinValueResponse = response
                    enableUI()
                }
            }
        }
    }

    private fun enableUI(enable: Boolean = true) {
        requireView().findViewById<Button>(R.id.exchangeButton).isEnabled = enable
        // The amount field is toggled together with the button, so no new amount can be typed
        // while a request is pending.
        requireView().findViewById<EditText>(R.id.coinsToExchangeEditText).isEnabled = enable
    }

    private fun showDialog(
        description: String,
        title: String = "Canjear monedas",
        cancellable: Boolean = false,
        okButtonText: String = "Aceptar"
    ) {
        // Closing the previous dialog first keeps at most one dialog from this fragment on screen.
        dialog?.dismiss()

        dialog = AlertMessageDialog(
            this,
            title,
            description,
            "Aceptar",
            cancellable
        )

        activity?.supportFragmentManager?.let {
            dialog?.show(it, "AlertMessageDialog")
        }
    }

    private fun showLoadingDialog() {
        dialog?.dismiss()

        dialog = LoadingDialog(
            this,
            "Canjear monedas",
            "Por favor, aguarda...",
            "Cancelar"
        )

        activity?.supportFragmentManager?.let { dialog?.show(it, "LoadingDialog") }
    }

    override fun onDialogPositiveClick(dialog: DialogFragment) {
        // Cancelling the kept request stops the pending exchange before the loading dialog is
        // closed.
        call?.cancel()
        dialog.dismiss()
    }

    override fun onDialogPositiveClick(dialog: DialogFragment, cancellable: Boolean) {
        dialog.dismiss()
        // In the code shown, only the success alert passes cancellable = true, so only it leaves
        // the screen; error alerts just close, and input has already been re-enabled.
        if (cancellable) findNavController().popBackStack()
    }

    private fun doExchange(coins: Int) {
        enableUI(false)
        showLoadingDialog()

        call = retrofit.create(RestApi::class.java)?.exchangeCoins(coins)

        call?.process { response, throwable ->
            requireActivity().runOnUiThread {
                // A throwable is checked before the response, so a transport error is reported
                // even if a response object is also present.
                when {
                    (throwable != null) -> {
                        showDialog(throwable.localizedMessage
                            ?: "Se produjo un error al enviar la solicitud de retiro.")
                        enableUI()
                    }

                    response?.ok == true -> {
                        // With a balance of 120 and 50 coins exchanged, the new balance is 70.
                        // With no current user, -50 is still posted even though no balance is
                        // assigned. The success path leaves input disabled, because closing its
                        // alert pops the screen.
                        val newBalance = (User.currentUser?.coins ?: 0) - coins
                        User.currentUser?.coins = newBalance

                        EventBus.getDefault().post(CoinsUpdate(newBalance))

                        showDialog(
                            "Se ha enviado la solicitud de retiro. " +
                                    "Nos pondremos en contacto a la brevedad.",
                            cancellable = true
                        )
                    }

                    else -> {
                        showDialog(response?.errorDescription
                            ?: "Se produjo un error al enviar la solicitud de retiro.")
                        enableUI()
                    }
                }
            }
        }
    }
}
