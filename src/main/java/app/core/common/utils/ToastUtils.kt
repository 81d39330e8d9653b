package app.core.common.utils

import android.widget.Toast
import com.app.core.base.AppHolder

/**
 * Short toasts from anywhere, on the application context.
 */
object ToastUtils {
    fun show(message: CharSequence?) {
        Toast.makeText(AppHolder.instance.context(), message ?: "", Toast.LENGTH_SHORT).show()
    }
}
