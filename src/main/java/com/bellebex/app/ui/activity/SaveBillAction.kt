/*
 * Saves the bill entered on the add-bill screen into the month-grouped bill list kept in BillCache
 * under the key "billInfoList", then closes the screen. The finish button works in two steps:
 * while it reads "=", a tap only evaluates the pending input; after that, a tap validates the
 * amount and then either adds a new bill or edits an existing one, depending on the activity's
 * append mode. Editing finds the bill by month, day id and bill id. It corrects the stored day and
 * month totals, and moves the bill when its date changed. Every path that saves writes the whole
 * list back before calling finish.
 */
package com.bellebex.app.ui.activity

import android.widget.TextView
import com.lxzj.photo.eczjzsc.R
import com.ixsarex.qowjdjd.ajdnxnxd.sccdld.viedkld.RemarksEditText
import com.umeng.analytics.MobclickAgent
import java.math.BigDecimal
import app.ui.bill.delete.bean.DayBill as MonthBill
import app.ui.bill.delete.bean.CookieHolder
import app.ui.bill.delete.bean.Bill as SingleBillBean
import common.data.core.helper.utils.BillDataStore as BillCache
import app.core.common.utils.ToastUtils

/**
 * A no-argument function object, so it can be passed wherever a () -> Unit callback is expected.
 * It keeps no state of its own: every input comes from the activity's views and getters, and every
 * result is written to BillCache or the activity.
 */
class SaveBillAction(private val addBillActivity: AddBillActivity) : () -> Unit {
    override fun invoke() {
        // The finish button doubles as an equals key. While it shows "=", the tap only calls
        // calculateResult and relabels the button to "完成", so a second tap is needed to save.
        if (addBillActivity.findViewById<TextView>(R.id.tv_finish).text == "=") {
            addBillActivity.calculateResult()
            addBillActivity.findViewById<TextView>(R.id.tv_finish).text = "完成"
        } else {
            //点击完成事件
            MobclickAgent.onEvent(addBillActivity, "appendBill")
            // Only the exact texts "0", "0.0", "0.00" and "0." are rejected here. Any other text
            // reaches the BigDecimal parsing further down.
            if (addBillActivity.findViewById<TextView>(R.id.tv_amount).text != "0" && addBillActivity.findViewById<TextView>(R.id.tv_amount).text != "0.0" && addBillActivity.findViewById<TextView>(R.id.tv_amount).text != "0.00" && addBillActivity.findViewById<TextView>(R.id.tv_amount).text != "0.") {
                // Any amount text containing a minus sign gets the same "must be greater than 0"
                // toast as a zero amount.
                if (!addBillActivity.findViewById<TextView>(R.id.tv_amount).text.contains("-")) {
                    var billInfoList = BillCache.getInstance().getDataList<MonthBill>("billInfoList")
                    val tempDate = addBillActivity.getSelectedDate()
                    // The first seven characters of the selected date form the month key that is
                    // compared with MonthBill.date. The !! and substring throw if the date is null
                    // or shorter than seven characters.
                    val tempMonth = tempDate!!.substring(0, 7)
                    // Mode 1 appends a new bill. Any other mode edits the bill identified by
                    // getDailyBillId and getBillIdValue.
                    if (addBillActivity.getAppendMode() == 1) { //追加新账单
                        var temp: CookieHolder? = null
                        if (billInfoList != null) {
                            // Every month entry whose date equals the key is passed to
                            // applyToBill. If several entries share that date, temp ends up
                            // holding the last one.
                            for (monthBill in billInfoList) {
                                if (monthBill.date == tempMonth) {
                                    temp = monthBill.JZHomeBillBean
                                    addBillActivity.applyToBill(temp!!)
                                }
                            }
                        } else {
                            billInfoList = ArrayList()
                        }
                        // No month entry matched, so a new month is built, filled through
                        // applyToBill and inserted in order.
                        if (temp == null) {
                            val tempMonthBill = MonthBill()
                            tempMonthBill.date = tempMonth
                            temp = CookieHolder()
                            addBillActivity.applyToBill(temp)
                            tempMonthBill.JZHomeBillBean = temp
                            if (billInfoList!!.size > 0) {
                                var index = 0
                                var isInsert = false
                                for (monthBill in billInfoList) {
                                    // The new month goes in front of the first entry for which
                                    // isBeforeMonth(tempMonth, date) is true. For example, if this
                                    // first happens at index 1, the new month takes index 1 and
                                    // the old entries from index 1 onward shift down. If it is
                                    // never true, the new month is appended at the end.
                                    if (addBillActivity.isBeforeMonth(tempMonth, monthBill.date)) {
                                        isInsert = true
                                        break
                                    }
                                    index++
                                }
                                if (isInsert) {
                                    billInfoList.add(index, tempMonthBill)
                                } else {
                                    billInfoList.add(tempMonthBill)
                                }
                            } else {
                                billInfoList.add(tempMonthBill)
                            }
                        }
                        // The whole list is written back before finish, so the next read of
                        // "billInfoList" sees the new bill.
                        BillCache.getInstance().setDataList("billInfoList", billInfoList)
                        addBillActivity.finish()
                    } else {
                        if (billInfoList != null) {
                            // The edit path reloads the list from the cache. If the first read
                            // returned null, this branch does nothing and the screen stays open.
                            billInfoList = BillCache.getInstance().getDataList<MonthBill>("billInfoList")
                            if (billInfoList != null) {
                                var isHadChangeYear = false
                                var isFinish = false
                                for (monthBill in billInfoList) {
                                    // This is a substring check: a month entry matches when its
                                    // date occurs anywhere in getChooseMonth(). The !isFinish
                                    // guards stop any further matching once the bill has been
                                    // handled.
                                    if (addBillActivity.getChooseMonth()!!.contains(monthBill.date) && !isFinish) {
                                        val cookieHolder = monthBill.JZHomeBillBean!!
                                        val dayBillList = cookieHolder.dailyBillDetailList!!
                                        for (dayBill in dayBillList) {
                                            if (dayBill.id == addBillActivity.getDailyBillId() && !isFinish) {
                                                val singleBillBeanList = dayBill.userAccountBooks!!
                                                for (singleBillBean in singleBillBeanList) {
                                                    if (singleBillBean.id == addBillActivity.getBillIdValue() && !isFinish) {
                                                        // The bill's stored date still contains the selected
                                                        // date, so the bill stays in place. Its old amount
                                                        // is swapped for the new one in both the day total
                                                        // and the month total. For example, an income day
                                                        // total of 100 with an old bill of 30 and a new
                                                        // amount of 45 becomes 100 - 30 + 45 = 115.
                                                        if (addBillActivity.getBillDate()!!.contains(addBillActivity.getSelectedDate()!!)) {
                                                            val toNum = BigDecimal(addBillActivity.findViewById<TextView>(R.id.tv_amount).text.toString()).toString()
                                                            // Only a type name of "收入" (income) adjusts the
                                                            // income totals. Every other type name adjusts the
                                                            // expenditure totals.
                                                            if (singleBillBean.billTypeName == "收入") {
                                                                dayBill.incomeAmount = BigDecimal(dayBill.incomeAmount).subtract(BigDecimal(singleBillBean.billAmount)).add(BigDecimal(toNum)).toString()
                                                                cookieHolder.totalIncomeAmount = BigDecimal(cookieHolder.totalIncomeAmount).subtract(BigDecimal(singleBillBean.billAmount)).add(BigDecimal(toNum)).toString()
                                                            } else {
                                                                dayBill.expenditureAmount = BigDecimal(dayBill.expenditureAmount).subtract(BigDecimal(singleBillBean.billAmount)).add(BigDecimal(toNum)).toString()
                                                                cookieHolder.totalExpenditureAmount = BigDecimal(cookieHolder.totalExpenditureAmount).subtract(BigDecimal(singleBillBean.billAmount)).add(BigDecimal(toNum)).toString()
                                                            }
                                                            // The bill object is updated in place inside the
                                                            // month entry, so the write at the end of the method
                                                            // saves it.
                                                            singleBillBean.billAmount = BigDecimal(addBillActivity.findViewById<TextView>(R.id.tv_amount).text.toString()).toString()
                                                            singleBillBean.billDate = addBillActivity.getSelectedDate() as String
                                                            singleBillBean.billName = addBillActivity.getBillName().toString()
                                                            singleBillBean.billType = addBillActivity.getBillType()
                                                            singleBillBean.remarks = addBillActivity.findViewById<RemarksEditText>(R.id.et_remarks).text.toString()
                                                        } else {
                                                            // The date changed, so the bill is taken out of its
                                                            // old day. Its amount is subtracted from the old
                                                            // totals, for example an expenditure day total of 80
                                                            // with a bill of 20 drops to 60. Re-adding the bill
                                                            // happens later through applyToBill.
                                                            if (singleBillBean.billTypeName == "收入") {
                                                                dayBill.incomeAmount = BigDecimal(dayBill.incomeAmount).subtract(BigDecimal(singleBillBean.billAmount)).toString()
                                                                cookieHolder.totalIncomeAmount = BigDecimal(cookieHolder.totalIncomeAmount).subtract(BigDecimal(singleBillBean.billAmount)).toString()
                                                            } else {
                                                                dayBill.expenditureAmount = BigDecimal(dayBill.expenditureAmount).subtract(BigDecimal(singleBillBean.billAmount)).toString()
                                                                cookieHolder.totalExpenditureAmount = BigDecimal(cookieHolder.totalExpenditureAmount).subtract(BigDecimal(singleBillBean.billAmount)).toString()
                                                            }
                                                            singleBillBeanList.remove(singleBillBean)
                                                            // A day left with no bills is removed from its
                                                            // month.
                                                            if (singleBillBeanList.size == 0) {
                                                                dayBillList.remove(dayBill)
                                                            }
                                                            // The flag marks that the bill left its old day and
                                                            // must be re-added under the month of the new date.
                                                            isHadChangeYear = true
                                                        }
                                                        isFinish = true
                                                        // The loop ends right after the list was changed, so
                                                        // the loop never steps on past the removed element.
                                                        break
                                                    }
                                                }
                                                // dayBillList may just have lost an element, so the
                                                // day loop is left at once as well.
                                                if (isHadChangeYear) {
                                                    isFinish = true
                                                    break
                                                }
                                            }
                                        }
                                    }
                                }
                                // This re-adds the moved bill with the same find-or-insert logic
                                // as the append path, keyed by the new month.
                                if (isHadChangeYear) {
                                    var temp: CookieHolder? = null
                                    for (monthBill in billInfoList) {
                                        if (monthBill.date == tempMonth) {
                                            temp = monthBill.JZHomeBillBean
                                            addBillActivity.applyToBill(temp!!)
                                        }
                                    }
                                    if (temp == null) {
                                        val tempMonthBill = MonthBill()
                                        tempMonthBill.date = tempMonth
                                        temp = CookieHolder()
                                        addBillActivity.applyToBill(temp)
                                        tempMonthBill.JZHomeBillBean = temp
                                        if (billInfoList.size > 0) {
                                            var index = 0
                                            var isInsert = false
                                            for (monthBill in billInfoList) {
                                                if (addBillActivity.isBeforeMonth(tempMonth, monthBill.date)) {
                                                    isInsert = true
                                                    break
                                                }
                                                index++
                                            }
                                            if (isInsert) {
                                                billInfoList.add(index, tempMonthBill)
                                            } else {
                                                billInfoList.add(tempMonthBill)
                                            }
                                        } else {
                                            billInfoList.add(tempMonthBill)
                                        }
                                    }
                                }
                                // Months whose day list is null are skipped. Only the first month
                                // found with an empty day list is removed, and the break ends
                                // iteration immediately after that removal.
                                for (monthBill in billInfoList) {
                                    if (monthBill.JZHomeBillBean!!.dailyBillDetailList == null) {
                                        continue
                                    }
                                    if (monthBill.JZHomeBillBean!!.dailyBillDetailList!!.size <= 0) {
                                        billInfoList.remove(monthBill)
                                        break
                                    }
                                }
                                BillCache.getInstance().setDataList("billInfoList", billInfoList)
                                // A fresh Bill carrying the new values and the original bill id is
                                // returned to the caller as the "singleBillBean" extra, with
                                // result code 100.
                                val singleBillBeanStr = SingleBillBean()
                                singleBillBeanStr.billAmount = BigDecimal(addBillActivity.findViewById<TextView>(R.id.tv_amount).text.toString())
                                singleBillBeanStr.billDate = addBillActivity.getSelectedDate()
                                singleBillBeanStr.billName = addBillActivity.getBillName()
                                singleBillBeanStr.billType = addBillActivity.getBillType()
                                singleBillBeanStr.remarks = addBillActivity.findViewById<RemarksEditText>(R.id.et_remarks).text.toString()
                                singleBillBeanStr.id = addBillActivity.getBillIdValue()
                                // "修改成功" means the change was saved.
                                ToastUtils.show("修改成功")
                                addBillActivity.intent.putExtra("singleBillBean", singleBillBeanStr)
                                addBillActivity.setResult(100, addBillActivity.intent)
                                addBillActivity.finish()
                            }
                        }
                    }
                } else {
                    // The toast says the amount must be greater than 0. It is shown for amounts
                    // containing a minus sign.
                    ToastUtils.show("输入金额必须大于0~")
                }
            } else {
                // The same message is shown for the zero-looking amounts rejected above.
                ToastUtils.show("输入金额必须大于0~")
            }
        }
    }
}
