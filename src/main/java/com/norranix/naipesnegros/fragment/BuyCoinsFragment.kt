/*
 * Shows the coin shop with up to three purchasable coin packages and a withdraw option.
 * onViewCreated wires the buttons through setupUI and then requests the package list through
 * RestApi. The callback stores the list in coinPackages. On the UI thread it then fills in the
 * coin count and price for each index that is present, and reveals and enables that row and its
 * button. The three buy buttons map to list indices 0, 1 and 2, and a tap passes the package at
 * that position to the confirm screen as a navigation argument.
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.model.CoinPackage
import com.norranix.naipesnegros.network.RestApi

class BuyCoinsFragment : BaseFragment() {

    /**
     * Assigned only in the fetch callback. The buy handlers index it directly, so they assume it
     * has been assigned and holds an element at their index.
     */
    lateinit var coinPackages: ArrayList<CoinPackage>;

    override fun setupUI(view: View) {
        super.setupUI(view)
        // Index 0 pairs with the coins1 and tenCoins views filled in by fetchCoinPackages, so
        // button indices and row contents must stay in step.
        this.view!!.findViewById<Button>(R.id.tenCoinsButton).setOnClickListener {
            val navController = findNavController()
            navController.navigate(BuyCoinsFragmentDirections.actionBuyCoinsFragmentToBuyCoinsConfirmFragment(coinPackages[0]))
        }
        this.view!!.findViewById<Button>(R.id.fiftyCoinsButton).setOnClickListener {
            val navController = findNavController()
            navController.navigate(BuyCoinsFragmentDirections.actionBuyCoinsFragmentToBuyCoinsConfirmFragment(coinPackages[1]))
        }
        this.view!!.findViewById<Button>(R.id.hundredCoinsButton).setOnClickListener {
            val navController = findNavController()
            navController.navigate(BuyCoinsFragmentDirections.actionBuyCoinsFragmentToBuyCoinsConfirmFragment(coinPackages[2]))
        }
        // The withdraw action takes no argument and does not read coinPackages.
        this.view!!.findViewById<Button>(R.id.withdrawCoinsButton).setOnClickListener {
            val navController = findNavController()
            navController.navigate(BuyCoinsFragmentDirections.actionBuyCoinsFragmentToExchangeCoinsFragment())
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_buy_coins, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI(view)
        // Runs after setupUI, so the listeners are already attached when the fetch callback
        // enables the buttons.
        fetchCoinPackages()
    }

    private fun fetchCoinPackages() {
        // Builds the RestApi service from retrofit and asks for the package list. The callback
        // receives the list or null, plus a value t that this code does not read.
        val request = retrofit.create(RestApi::class.java).coinsPackages()
        request.process { packages, t ->
            packages?.also { it -> this.coinPackages = it }
            // All view changes are posted to the UI thread, since views must not be touched from
            // any other thread.
            requireActivity().runOnUiThread {
                // Each row appears only when the list is long enough, and a null list counts as
                // size 0. With two packages, rows one and two are filled and enabled, and row
                // three is left as the layout defined it.
                if ((packages?.size ?: 0) > 0) {
                    view!!.findViewById<TextView>(R.id.coins1TextView).text = packages?.get(0)?.coins.toString()
                    // Adds a literal dollar sign after the price, so a price of 4.99 shows as
                    // "4.99$".
                    view!!.findViewById<TextView>(R.id.coins1PriceTextView).text = "${packages?.get(0)?.price}$"

                    val buyButtonImageView = view!!.findViewById<ImageView>(R.id.tenCoinsButtonImageView)
                    buyButtonImageView.visibility = View.VISIBLE
                    val buyButtonLayout = view!!.findViewById<LinearLayout>(R.id.tenCoinsLayout)
                    buyButtonLayout.visibility = View.VISIBLE
                    val buyButton = view!!.findViewById<Button>(R.id.tenCoinsButton)
                    buyButton.isEnabled = true
                }

                if ((packages?.size ?: 0) > 1) {
                    view!!.findViewById<TextView>(R.id.coins2TextView).text = packages?.get(1)?.coins.toString()
                    view!!.findViewById<TextView>(R.id.coins2PriceTextView).text = "${packages?.get(1)?.price}$"

                    val buyButtonImageView = view!!.findViewById<ImageView>(R.id.fiftyCoinsButtonImageView)
                    buyButtonImageView.visibility = View.VISIBLE
                    val buyButtonLayout = view!!.findViewById<LinearLayout>(R.id.fiftyCoinsLayout)
                    buyButtonLayout.visibility = View.VISIBLE
                    val buyButton = view!!.findViewById<Button>(R.id.fiftyCoinsButton)
                    buyButton.isEnabled = true
                }

                if ((packages?.size ?: 0) > 2) {
                    view!!.findViewById<TextView>(R.id.coins3TextView).text = packages?.get(2)?.coins.toString()
                    view!!.findViewById<TextView>(R.id.coins3PriceTextView).text = "${packages?.get(2)?.price}$"

                    val buyButtonImageView = view!!.findViewById<ImageView>(R.id.hundredCoinsButtonImageView)
                    buyButtonImageView.visibility = View.VISIBLE
                    val buyButtonLayout = view!!.findViewById<LinearLayout>(R.id.hundredCoinsLayout)
                    buyButtonLayout.visibility = View.VISIBLE
                    val buyButton = view!!.findViewById<Button>(R.id.hundredCoinsButton)
                    buyButton.isEnabled = true
                }

                // The withdraw row is revealed and enabled on every callback, even when the list
                // is null or empty.
                val withdrawButtonImageView = view!!.findViewById<ImageView>(R.id.withdrawButtonImageView)
                withdrawButtonImageView.visibility = View.VISIBLE
                val withdrawButtonLayout = view!!.findViewById<LinearLayout>(R.id.withdrawCoinsLayout)
                withdrawButtonLayout.visibility = View.VISIBLE
                val withdrawButton = view!!.findViewById<Button>(R.id.withdrawCoinsButton)
                withdrawButton.isEnabled = true
            }
        }
    }
}
