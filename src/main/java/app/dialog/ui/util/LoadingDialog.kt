/*
 * A dialog shown while the system permission prompt is up. It explains what the photo permission
 * is used for.
 */
package app.dialog.ui.util

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.base.ui.common.BaseDialog
import com.lxzj.photo.eczjzsc.R

/**
 * Shown while a permission request is pending: says what the permission is for.
 */
class LoadingDialog(activity: Activity, val requestCode: Int) : BaseDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_permission

    override fun getWidthRatio(): Float = 0.8f

    override fun initViews() {
        setCancelable(false)
        findViewById<TextView>(R.id.tv_title).text = "权限申请说明"
        findViewById<TextView>(R.id.tv_content).text = "用于读取和保存相册中的照片与账单数据"
        findViewById<View>(R.id.ll_buttons).visibility = View.GONE
    }
}
