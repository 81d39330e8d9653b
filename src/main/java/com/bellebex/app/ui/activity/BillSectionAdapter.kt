package com.bellebex.app.ui.activity

import android.view.ViewGroup
import app.ui.bill.delete.bean.DailyBillDetailItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxzj.photo.eczjzsc.R

/**
 * The month list: a header row per day (date, weekday, the day's totals) followed by the day's
 * bill rows (name, remarks, amount signed by its type).
 */
class BillSectionAdapter(data: MutableList<DailyBillDetailItem>) :
    BaseQuickAdapter<DailyBillDetailItem, BaseViewHolder>(0, data) {

    override fun getDefItemViewType(position: Int) = if (data[position].dailyBillDetail != null) DAY else BILL

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int) =
        createBaseViewHolder(parent, if (viewType == DAY) R.layout.item_bill_day else R.layout.item_bill)

    override fun convert(holder: BaseViewHolder, item: DailyBillDetailItem) {
        item.dailyBillDetail?.let {
            holder.setText(R.id.tv_day_date, it.billDate)
                .setText(R.id.tv_day_week, it.weekFlag)
                .setText(R.id.tv_day_income, it.incomeAmount)
                .setText(R.id.tv_day_expend, it.expenditureAmount)
        }
        item.userAccountBook?.let {
            val sign = if (it.billTypeName == "收入") "+" else "-"
            holder.setText(R.id.tv_bill_name, it.billName)
                .setText(R.id.tv_bill_remarks, it.remarks)
                .setText(R.id.tv_bill_amount, sign + it.billAmount)
        }
    }

    /** Rows tapped report their position in the list. */
    fun setOnItemClick(onClick: (Int) -> Unit) = setOnItemClickListener { _, _, position -> onClick(position) }

    private companion object {
        const val DAY = 1
        const val BILL = 2
    }
}
