/*
 * Confirmation screen for buying the coin package passed as a navigation argument. OK opens
 * WebViewActivity with the package id and waits for its result. On success, the package's coins
 * are added to the current user's in-memory count, a CoinsUpdate is posted so subscribed screens
 * refresh their header, and the screen moves on to the confirmed screen. Any other result shows an
 * error dialog whose button pops back. coinPackage is set in onCreate and read by setupUI from
 * onViewCreated, so it is loaded before the view is built.
 */
package com.norranix.naipesnegros.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController

import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.activity.WebViewActivity
import com.norranix.naipesnegros.dialog.AlertMessageDialog
import com.norranix.naipesnegros.event.CoinsUpdate
import com.norranix.naipesnegros.model.CoinPackage
import com.norranix.naipesnegros.model.User

import org.greenrobot.eventbus.EventBus

class BuyCoinsConfirmFragment : BaseFragment(), AlertMessageDialog.NoticeDialogListener {

    /**
     * The base class's listener is private, so this one is separate; setupUI puts it on the back
     * button after super.setupUI.
     */
    private val onBackButtonClicked = View.OnClickListener {
        findNavController().popBackStack()
    }

    var dialog: DialogFragment? = null

    /**
     * Assigned only when arguments exist; without them, setupUI fails on first access.
     */
    lateinit var coinPackage: CoinPackage

    override fun onCreate(savedInstanceState: Bundle?) {
        arguments?.let {
            coinPackage = BuyCoinsConfirmFragmentArgs.fromBundle(requireArguments()).coinPackage
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_buy_coins_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI(view)
    }

    override fun setupUI(view: View) {
        super.setupUI(view)
        requireView().findViewById<TextView>(R.id.coinsTextView).text =
            coinPackage.coins.toString()
        requireView().findViewById<TextView>(R.id.coinsPriceTextView).text =
            "${coinPackage.price}$"

        // For a package of 100 coins priced 5, this reads "¿Deseas confirmar la compra de 100
        // monedas por $5?".
        requireView().findViewById<TextView>(R.id.dialog_text).text = "¿Deseas confirmar la compra de " + coinPackage.coins + " monedas por $" + coinPackage.price + "?"

        requireView().findViewById<Button>(R.id.backButton).setOnClickListener(
            onBackButtonClicked
        )
        requireView().findViewById<Button>(R.id.okButton).setOnClickListener {
            startPurchaseFlow()
        }

        requireView().findViewById<Button>(R.id.cancelButton).setOnClickListener {
            findNavController().popBackStack()
        }
    }

    private fun startPurchaseFlow() {
        val intent = Intent(requireContext(), WebViewActivity::class.java)
        // Only the package id is sent to the payment screen.
        intent.putExtra("coinPackageId", coinPackage.id)

        // The result comes back to onActivityResult under REQUEST_CODE_PAYMENT.
        startActivityForResult(intent, WebViewActivity.REQUEST_CODE_PAYMENT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == WebViewActivity.REQUEST_CODE_PAYMENT) {
            if (resultCode == WebViewActivity.RESULT_CODE_SUCCESS) {
                // A user with 50 coins buying 100 gets 150; with no current user, nothing is
                // stored, but the event still carries the package's coins.
                val userCoins = User.currentUser?.coins ?: 0
                val newCoins = userCoins + coinPackage.coins
                User.currentUser?.coins = newCoins

                // Posted before navigating, so the header of every subscribed screen with a view
                // already shows the new count.
                EventBus.getDefault().post(CoinsUpdate(newCoins))
                findNavController().navigate(R.id.action_BuyCoinsConfirmFragment_to_BuyCoinsConfirmedFragment)
            } else {
                showDialog("Se produjo un error al realizar la compra, por favor intenta nuevamente")
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun showDialog(
        description: String,
        title: String = "Compra",
        cancellable: Boolean = true,
        okButtonText: String = "Aceptar"
    ) {
        dialog = AlertMessageDialog(this, title, description, "Aceptar", cancellable)
        // When there is no activity, the method returns without showing; dialog is still assigned.
        dialog?.show(activity?.supportFragmentManager ?: return, "AlertMessageDialog")
    }

    /**
     * Whatever the cancellable flag, the button dismisses the dialog and leaves this screen.
     */
    override fun onDialogPositiveClick(dialog: DialogFragment, cancellable: Boolean) {
        dialog.dismiss()
        findNavController().popBackStack()
    }

}
