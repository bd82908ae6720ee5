/*
 * When the alert's positive button is pressed, the fragment sends its report, whatever the
 * cancellable flag says.
 */
package com.norranix.naipesnegros.fragment

import androidx.fragment.app.DialogFragment

import com.norranix.naipesnegros.dialog.AlertMessageDialog

internal class TableFragmentReportListener(private val fragment: TableFragment) : AlertMessageDialog.NoticeDialogListener {
    override fun onDialogPositiveClick(dialog: DialogFragment, cancellable: Boolean) {
        fragment.sendReport()
    }
}
