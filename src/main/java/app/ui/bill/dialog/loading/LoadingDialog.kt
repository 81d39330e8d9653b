package app.ui.bill.dialog.loading

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.base.ui.common.BaseDialog
import app.banner.ui.common.BannerHelper
import com.lxzj.photo.eczjzsc.R

/**
 * Loading dialog that shows a banner in its container and offers a cancel text that dismisses it.
 * It returns null for both animators and reports a width ratio of 0.8.
 */
class LoadingDialog(context: Context) : BaseDialog(context) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_loading
    }

    override fun initViews() {
        // The banner needs the hosting activity, not the dialog's themed context
        val mContext = getOwnerContext() as Activity
        val fyContainer = findViewById<FrameLayout>(R.id.fy_load)
        BannerHelper.showBanner(mContext,fyContainer, 1)
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            dismiss()
        }
    }
    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }
    override fun getWidthRatio(): Float {
        return 0.8f
    }
}
