/*
 * The confirm dialog for withdrawing agreement consent. A confirm tap reaches the listener's
 * onRevoke(); without a listener it only closes.
 */
package app.dialog.ui.widget

import android.content.Context
import com.lxzj.photo.eczjzsc.R

/**
 * Asks before withdrawing consent to the agreements.
 */
class RevokeDialog(context: Context) : ConfirmDialog(context, R.string.revoke_title, R.string.revoke_content, R.string.revoke_confirm) {
    private var listener: OnRevokeListener? = null

    fun setOnRevokeListener(listener: OnRevokeListener) {
        this.listener = listener
    }

    override fun onConfirmed() {
        listener?.onRevoke()
    }

    interface OnRevokeListener {
        fun onRevoke()
    }
}
