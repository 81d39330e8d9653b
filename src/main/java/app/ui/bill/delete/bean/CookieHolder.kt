/*
 * Serializable model of a month of bills: income and expenditure totals as strings, labels for the
 * adjacent months, and a list of daily details. Each daily detail carries its own totals and its
 * list of bill items. Amount fields start as the string "0", not as numbers.
 */
package app.ui.bill.delete.bean

import java.io.Serializable

class CookieHolder : Serializable {
    var totalIncomeAmount = "0"
    var totalExpenditureAmount = "0"
    var lastMonth = ""
    var nextMonth = ""
    /**
     * Null until filled, so readers must handle null as well as an empty list.
     */
    var dailyBillDetailList: MutableList<DailyBillDetail>? = null

    class DailyBillDetail : Serializable {
        var id: Long = 0
        var userId: Int = 0
        val appSource: String? = ""
        var billDate = ""
        var weekFlag = ""
        /**
         * Declared val, so Kotlin code cannot reassign createTime and updateTime after
         * construction.
         */
        val createTime: String? = ""
        val updateTime: String? = ""
        var incomeAmount = "0"
        var expenditureAmount = "0"
        var userAccountBooks: MutableList<BillItem>? = null

        class BillItem : Serializable {
            var id: Long = 0
            var userId: Int = 0
            val appSource: String = ""
            var billAmount = "0"
            var billDate = ""
            var billName = ""
            var billType = 0
            var billTypeName = ""
            val createTime: String = ""
            var remarks = ""
            val updateTime: String = ""
            var dailyBillId: Long = 0
        }
    }
}
