/*
 * Shows the purchase-confirmed screen, where the back button and the OK button both return to the
 * coin shop. onCreateView inflates the layout, and onViewCreated then wires the buttons through
 * setupUI.
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.navigation.fragment.findNavController
import com.norranix.naipesnegros.R

class BuyCoinsConfirmedFragment : BaseFragment() {

    /**
     * Pops the back stack down to BuyCoinsFragment with inclusive set to false. The shop stays on
     * top and every destination above it is removed.
     */
    private val onBackButtonClicked = View.OnClickListener {
        findNavController().popBackStack(R.id.BuyCoinsFragment, false)
    }

    override fun setupUI(view: View) {
        super.setupUI(view)
        // this.view is non-null only after onCreateView has returned, which is why setupUI is
        // called from onViewCreated.
        this.view!!.findViewById<Button>(R.id.backButton).setOnClickListener(onBackButtonClicked)
        this.view!!.findViewById<Button>(R.id.okButton).setOnClickListener(onBackButtonClicked)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_buy_coins_confirmed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI(view)
    }
}
