/*
 * When the alert's positive button is pressed, it replays a play on TableFragment after a delay.
 * The action and optional value are fixed when the listener is built.
 */
package com.norranix.naipesnegros.fragment

import android.os.Handler
import android.os.Looper

import androidx.fragment.app.DialogFragment

import com.norranix.naipesnegros.dialog.AlertMessageDialog

internal class TableFragmentDoPlayListener(private val fragment: TableFragment, private val action: String, private val value: String?) : AlertMessageDialog.NoticeDialogListener {

    override fun onDialogPositiveClick(dialog: DialogFragment, cancellable: Boolean) {
        val handler = Handler(Looper.getMainLooper())
        // The delay runs on the main looper for 1000 ms. The cancellable flag is ignored.
        handler.postDelayed({
            fragment.doPlay(action, value)
        }, 1000)
    }
}
