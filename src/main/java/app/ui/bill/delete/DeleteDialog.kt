/*
 * Confirmation dialog for deleting a bill: initViews shows a banner in its container and wires two
 * buttons. Cancel only dismisses. Delete calls the registered listener first and then dismisses,
 * so the caller's delete runs before the dialog closes. It returns null for both animators and
 * reports a width ratio of 0.8.
 */
package app.ui.bill.delete

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import app.base.ui.common.BaseDialog
import app.banner.ui.common.BannerHelper
import com.lxzj.photo.eczjzsc.R

class DeleteDialog(val activity: Activity) : BaseDialog(activity) {
    override fun getLayoutId(): Int {
        return R.layout.item_delete_item
    }
    /**
     * Stays null until a listener is set. With none set, tapping delete only closes the dialog.
     */
    var listener: OnDeleteClickListence? = null
    override fun getEnterAnimator(): Nothing? {
        return null
    }

    override fun getExitAnimator(): Nothing? {
        return null
    }

    override fun initViews() {
        val flContainer = findViewById<FrameLayout>(R.id.fl_debill_container)
        BannerHelper.showBanner(activity,flContainer, 1)

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            listener?.delete()
            dismiss()
        }
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }
    fun setOnDeleteClickListence(onDeleteClickListence: OnDeleteClickListence) {
        listener = onDeleteClickListence
    }
    interface OnDeleteClickListence {
        fun delete()
    }
}
