/*
 * Handles the positive button of a confirm dialog for TableFragment.
 */
package com.norranix.naipesnegros.fragment

import androidx.fragment.app.DialogFragment

import com.norranix.naipesnegros.dialog.ConfirmMessageDialog

internal class TableFragmentConfirmListener(private val fragment: TableFragment) : ConfirmMessageDialog.NoticeDialogListener {

    override fun onConfirmDialogPositiveClick(dialog: DialogFragment) {
        fragment.activity?.runOnUiThread {
            dialog.dismissAllowingStateLoss()
        }
        // When the fragment's seconds have run down to zero or below, it claims the game;
        // otherwise it sends a report. The dismiss above is posted to the UI thread, so this
        // branch may run before the dialog closes.
        if (fragment.seconds <= 0) {
            fragment.claimGame()
        } else {
            fragment.sendReport()
        }
    }
}
