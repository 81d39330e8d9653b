package app.ui.bill.delete.bean

import java.io.Serializable

/**
 * Serializable pairing of a date string with a nullable month summary.
 */
class DayBill : Serializable {
    var date: String = ""
    var JZHomeBillBean: CookieHolder? = null
}
