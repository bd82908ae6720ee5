/*
 * When the server response carries a prelounge, navigates from TableFragment to the tournament
 * screen with it; otherwise, including on error, it does nothing.
 */
package com.norranix.naipesnegros.fragment

import androidx.navigation.fragment.findNavController

import com.norranix.naipesnegros.model.response.PreloungeResponse

internal class TableFragmentBackCallback(private val fragment: TableFragment): (PreloungeResponse?, Throwable?) -> Unit {
    override fun invoke(response: PreloungeResponse?, error: Throwable?) {
        response?.prelounge?.let {
            fragment.findNavController().navigate(TableFragmentDirections.actionTableFragmentToTournamentFragment(it))
        }
    }
}
