package lib.ledger.app.core.shared.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View

/**
 * Tells when the soft keyboard opens or closes, from how much of the window it covers.
 */
object KeyboardWatcher {

    /**
     * With onlyChanges, a state is reported only when it differs from the last one reported.
     */
    fun addOnSoftInputChangedListener(activity: Activity, onlyChanges: Boolean, listener: OnSoftInputChangedListener) {
        val content = activity.findViewById<View>(android.R.id.content)
        var last: Boolean? = null
        content.viewTreeObserver.addOnGlobalLayoutListener {
            val frame = Rect()
            content.getWindowVisibleDisplayFrame(frame)
            val height = content.rootView.height
            val open = height > 0 && height - frame.bottom > height / 4
            if (!onlyChanges || open != last) {
                last = open
                listener.onSoftInputChanged(open)
            }
        }
    }

    interface OnSoftInputChangedListener {
        fun onSoftInputChanged(b: Boolean)
    }
}
