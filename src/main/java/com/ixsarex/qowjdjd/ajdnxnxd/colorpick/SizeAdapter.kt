package com.ixsarex.qowjdjd.ajdnxnxd.colorpick

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixsarex.qowjdjd.ajdnxnxd.psjdjdk.bsnnxe.SizeBean
import com.lxzj.photo.eczjzsc.R

/**
 * The size presets: name, size in mm and in pixels; the selected row is highlighted.
 */
class SizeAdapter : BaseQuickAdapter<SizeBean, BaseViewHolder>(R.layout.item_size) {
    override fun convert(holder: BaseViewHolder, item: SizeBean) {
        holder.setText(R.id.tv_size_title, item.title)
        holder.setText(R.id.tv_size_subtitle, item.subtitle)
        holder.setText(R.id.tv_size_px, item.px)
        holder.itemView.isSelected = item.isSelected
    }
}
