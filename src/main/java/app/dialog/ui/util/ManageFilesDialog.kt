/*
 * A dialog that asks for all-files access. Cancel only closes it, and the listener is not told.
 * Confirm closes it and then calls the listener, which opens the settings screen. requestCode is
 * only stored for the caller.
 */
package app.dialog.ui.util

import android.app.Activity
import android.widget.TextView
import app.base.ui.common.BaseDialog
import com.lxzj.photo.eczjzsc.R

/**
 * Asks the user to allow all-files access; confirm hands over to the listener, which opens the
 * system's settings screen.
 */
class ManageFilesDialog(activity: Activity, val requestCode: Int) : BaseDialog(activity) {
    /**
     * Optional. If it is not set, confirm just closes the dialog.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_permission

    override fun getWidthRatio(): Float = 0.8f

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "需要文件访问权限"
        findViewById<TextView>(R.id.tv_content).text = "请在设置中允许访问所有文件，以便读取和保存照片"
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // dismiss() comes first, so the close (possibly animated) has begun before the
            // listener leaves for another screen.
            dismiss()
            listener?.onConfirm()
        }
    }

    interface Listener {
        fun onConfirm()
    }
}
