/*
 * A tip dialog with a banner and a confirm button whose behaviour depends on type. With type 1 it
 * replaces the layout's title and content text with save-success wording. On confirm it then calls
 * listener before dismissing. With any other type the layout text stays, and confirm only
 * dismisses.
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

class SaveTipDialog(context: Context,val type:Int) : BaseDialog(context) {

    private val layoutRes = R.layout.rmng_dialog_tip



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
        // The owner context must be an Activity, or this cast throws before the banner is shown.
        val activity = getOwnerContext() as Activity
        BannerHelper.showBanner(activity, findViewById<FrameLayout>(R.id.fy_rxmh_tip), 1)

        if(type==1){
            findViewById<TextView>(R.id.tv_title).text =  "保存成功"
            findViewById<TextView>(R.id.tv_content).text =  "已成功保存至相册"
        }

        findViewById<TextView>(R.id.tv_rxrh_tip_sure)
            .setOnClickListener {
                onSureClick(it)
            }

    }


    private fun onSureClick(view: View) {

        if(type==1){
            listener?.onConfirm()
        }
        dismiss()
    }

    public interface OnConfirmListener{
        public fun onConfirm()
    }

    var listener:OnConfirmListener?=null

}
