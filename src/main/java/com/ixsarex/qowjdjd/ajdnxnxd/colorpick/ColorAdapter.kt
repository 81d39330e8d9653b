/*
 * Binds each ColorBean to an item_color row: the circle is painted in the bean's colour, the name
 * is shown, and the check mark appears only for a selected bean.
 */
package com.ixsarex.qowjdjd.ajdnxnxd.colorpick

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixsarex.qowjdjd.ajdnxnxd.psjdjdk.bsnnxe.ColorBean
import com.ixsarex.qowjdjd.ajdnxnxd.psjdjdk.vodjkdkd.CircleColorView
import com.lxzj.photo.eczjzsc.R

/**
 * Background colours as circles with their names; the selected one carries a check mark.
 */
class ColorAdapter : BaseQuickAdapter<ColorBean, BaseViewHolder>(R.layout.item_color) {
    override fun convert(holder: BaseViewHolder, item: ColorBean) {
        holder.getView<CircleColorView>(R.id.cv_color).setCircleColor(item.color)
        holder.setText(R.id.tv_color_name, item.name)
        // Set on every bind, both ways, so a recycled row never keeps the mark of the bean bound
        // before it.
        holder.getView<View>(R.id.iv_color_check).visibility = if (item.selected) View.VISIBLE else View.GONE
    }
}
