package com.ixsarex.qowjdjd.ajdnxnxd.colorpick.cmsmdke

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxzj.photo.eczjzsc.R

/**
 * The grid of local photos. A cell's view type is its item's type; ll_select is the tap target
 * for choosing a photo, and the chosen positions show a check mark. editType is the screen's
 * "edit_type" extra; every type shows the same grid.
 */
class PhotoPickerAdapter(
    private val owner: Context,
    items: MutableList<PhotoItem>,
    editType: Int
) : BaseQuickAdapter<PhotoItem, BaseViewHolder>(R.layout.item_photo, items) {
    private val selected = mutableSetOf<Int>()

    init {
        addChildClickViewIds(R.id.ll_select)
    }

    override fun getDefItemViewType(position: Int): Int = data[position].type

    override fun convert(holder: BaseViewHolder, item: PhotoItem) {
        Glide.with(owner).load(item.url).into(holder.getView<ImageView>(R.id.iv_photo))
        holder.getView<ImageView>(R.id.iv_select).isSelected = getItemPosition(item) in selected
    }

    fun setSelected(position: Int, isSelected: Boolean) {
        if (isSelected) selected.add(position) else selected.remove(position)
    }

    fun clearSelection() {
        selected.clear()
    }
}
