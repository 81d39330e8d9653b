package app.ui.bill.delete.bean

import app.base.adapter.ExpandableMultiItem
import app.ui.bill.delete.bean.CookieHolder.DailyBillDetail

/**
 * List entry that holds either a day's detail, as an expandable parent row, or a single bill item,
 * as a child row. The constructor used decides which of the two fields is non-null.
 */
class DailyBillDetailItem : ExpandableMultiItem {
    //一级item点击是否展开
    override var isExpanded: Boolean = false

    var userAccountBook: DailyBillDetail.BillItem? = null
    var dailyBillDetail: DailyBillDetail? = null

    constructor(expanded: Boolean, dailyBillDetail: DailyBillDetail) {
        this.isExpanded = expanded
        this.dailyBillDetail = dailyBillDetail
    }

    /**
     * The child form leaves dailyBillDetail null and isExpanded false.
     */
    constructor(userAccountBook: DailyBillDetail.BillItem) {
        this.userAccountBook = userAccountBook
    }
}
