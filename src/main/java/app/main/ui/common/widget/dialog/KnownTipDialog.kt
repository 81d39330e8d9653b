/*
 * A tip dialog with width ratio 0.8 and no enter or exit animation. Tapping either the tv_kown
 * text or the iv_close icon only dismisses it, and it reports nothing back to its caller.
 */
package app.main.ui.common.widget.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.base.ui.common.BaseDialog
import com.lxzj.photo.eczjzsc.R

class KnownTipDialog(context: Context) : BaseDialog(context) {

    override fun getLayoutId(): Int {
        return R.layout.rmng_dialog_known
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_kown)
            .setOnClickListener {
                onKnownClick(it)
            }
        findViewById<ImageView>(R.id.iv_close)
            .setOnClickListener {
                onCloseClick(it)
            }

    }

    private fun onCloseClick(view: View) {
        dismiss()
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


    /**
     * Does the same as onCloseClick, and neither handler reads its view argument.
     */
    private fun onKnownClick(view: View) {
        dismiss()
    }


}
