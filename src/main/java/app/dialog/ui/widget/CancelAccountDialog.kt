/*
 * The cancel-account dialog. type 0 selects the first-step title and text; any other value selects
 * the "again" strings. Both steps use the same confirm label.
 */
package app.dialog.ui.widget

import android.content.Context
import com.lxzj.photo.eczjzsc.R

/**
 * Cancel-account dialog. Type 0 asks first; type 1 is the final confirmation.
 */
class CancelAccountDialog(context: Context, type: Int) : ConfirmDialog(
    context,
    if (type == 0) R.string.cancel_account_title else R.string.cancel_account_again_title,
    if (type == 0) R.string.cancel_account_content else R.string.cancel_account_again_content,
    R.string.cancel_account_confirm
) {
    private var listener: OnConfirmListener? = null

    fun setOnConfirmListener(listener: OnConfirmListener) {
        this.listener = listener
    }

    override fun onConfirmed() {
        // Confirm forwards to the listener. Without one, confirm only closes the dialog.
        listener?.onConfirm()
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
