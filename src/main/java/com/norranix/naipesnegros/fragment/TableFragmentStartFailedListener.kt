/*
 * On the positive button of the start-failure alert, the fragment sends its report; the
 * cancellable flag is not used.
 */
package com.norranix.naipesnegros.fragment

import androidx.fragment.app.DialogFragment

import com.norranix.naipesnegros.dialog.AlertMessageDialog

internal class TableFragmentStartFailedListener(private val fragment: TableFragment) : AlertMessageDialog.NoticeDialogListener {
    override fun onDialogPositiveClick(dialog: DialogFragment, cancellable: Boolean) {
        fragment.sendReport()
    }
}
