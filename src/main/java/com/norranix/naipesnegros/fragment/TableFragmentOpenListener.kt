/*
 * Receives the result of opening a game for TableFragment. It either shows an error dialog that
 * leads to a report, or stores the new game and refreshes the table.
 */
package com.norranix.naipesnegros.fragment

import androidx.fragment.app.DialogFragment

import com.norranix.naipesnegros.dialog.AlertMessageDialog
import com.norranix.naipesnegros.model.response.GameResponse

internal class TableFragmentOpenListener(private val fragment: TableFragment) : (GameResponse?, Throwable?) -> Unit {

    override fun invoke(response: GameResponse?, error: Throwable?) {
        // The pending call is cleared first, on every outcome.
        fragment.call = null
        // An error, or a response whose ok is false, counts as failure. A null response with no
        // error skips this block and also does nothing below.
        if(error != null || response != null && !response.ok){
            fragment.activity?.runOnUiThread {
                val positiveListener = object : AlertMessageDialog.NoticeDialogListener {
                    override fun onDialogPositiveClick(
                        dialog: DialogFragment,
                        cancellable: Boolean
                    ) {
                        fragment.sendReport()
                    }
                }
                fragment.showDialog("Se produjo un error al conectarte con el rival.", listener = positiveListener)
            }
            return
        }
        // On success, game is set on the calling thread, before the UI work posted below runs.
        response?.game?.let {
            fragment.game = it
            fragment.activity?.runOnUiThread {
                // The activity is checked again because the posted block may run after the
                // fragment has lost it.
                if (fragment.activity != null) {
                    fragment.dialog?.dismissAllowingStateLoss()
                }
                fragment.updateGameUI()
            }
        }
    }

}
