/*
 * Shown after the user refuses a permission. Cancel closes the dialog and calls the listener's
 * cancel(). Confirm closes it, calls the listener's onConfirm(), and then opens this app's system
 * settings page.
 */
package app.dialog.ui.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import app.base.ui.common.BaseDialog
import com.lxzj.photo.eczjzsc.R

/**
 * Shown after a refused permission: explains why it is needed; confirm opens the app's settings
 * page so that it can be granted there.
 */
class RationaleDialog(private val activity: Activity, val requestCode: Int) : BaseDialog(activity) {
    /**
     * Optional. Both buttons still close the dialog without it, and confirm still opens the
     * settings page.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_permission

    override fun getWidthRatio(): Float = 0.8f

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "权限被拒绝"
        findViewById<TextView>(R.id.tv_content).text = "没有存储权限将无法读取和保存照片，请在设置中开启"
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
            listener?.cancel()
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            listener?.onConfirm()
            // The page is opened here, whether or not a listener is set. The data URI is
            // "package:" plus this app's package name, which selects the app's own details page.
            activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
        }
    }

    interface Listener {
        fun onConfirm()
        fun cancel()
    }
}
