/*
 * A dialog with width ratio 0.8 and no enter or exit animation. It shows a banner in its
 * fl_container and closes when the bt_cancle button is tapped.
 */
package app.main.ui.common.widget.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.banner.ui.common.BannerHelper
import app.base.ui.common.BaseDialog
import com.lxzj.photo.eczjzsc.R

class CancelDialog(context: Context) : BaseDialog(context) {

    private val layoutRes = R.layout.rmng_dialog_cancle

    override fun getEnterAnimator(): Nothing? {
        return null
    }

    override fun getExitAnimator(): Nothing? {
        return null
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getLayoutId() = layoutRes

    override fun initViews() {
        // The owner context must be a non-null Activity. Otherwise the cast or the !! throws
        // before the banner is placed.
        val activity = getOwnerContext() as Activity?
        BannerHelper.showBanner(activity!!, findViewById<FrameLayout>(R.id.fl_container), 1)
        findViewById<TextView>(R.id.bt_cancle)
            .setOnClickListener {
                onCancelClick(it)
            }

    }

    private fun onCancelClick(view: View) {
        dismiss()
    }
}
