/*
 * Serializable bill record. Amount, type and most text fields are nullable, but billTypeName is
 * never null.
 */
package app.ui.bill.delete.bean

import java.io.Serializable
import java.math.BigDecimal

class Bill : Serializable {
    var id: Long = 0
    /**
     * BigDecimal keeps the amount as an exact decimal.
     */
    var billAmount: BigDecimal? = null
    var billDate: String? = ""
    var billName: String? = ""
    var billType: Int? = null
    var billTypeName: String = ""
    var remarks: String? = ""
}
