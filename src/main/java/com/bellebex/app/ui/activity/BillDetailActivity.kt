/*
 * Shows one bill from the intent extras sent by the month list. Edit starts AddBillActivity in
 * mode 2 with the same extras and request code 100. When a result with code 100 arrives, the
 * fields and views are refreshed, and if the date changed the bill's new ids are looked up in the
 * store. Delete asks through DeleteDialog, then edits the stored month list ("billInfoList") and
 * closes. billId, dailyBillId and chooseMonth must match the store for the lookups to find
 * anything.
 */
package com.bellebex.app.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.common.ui.util.StatusBarHelper
import app.permission.ui.util.ViewUtils
import app.ui.bill.delete.DeleteDialog
import app.ui.bill.delete.bean.Bill
import app.ui.bill.delete.bean.DayBill
import com.ixsarex.qowjdjd.ajdnxnxd.bbsjdkee.BaseActivity
import com.lxzj.photo.eczjzsc.R
import common.data.core.helper.utils.BillDataStore
import java.math.BigDecimal

/**
 * One bill, opened from a bill row of the month list with that row's extras. Edit opens the add
 * screen in edit mode (isAppend 2); delete takes the bill out of the store.
 */
class BillDetailActivity : BaseActivity() {
    /**
     * Ids of the bill and of its day, used to find both in the stored list. They stay 0 when the
     * extras are missing.
     */
    private var billId = 0L
    private var dailyBillId = 0L
    private var billTypeName = ""
    private var billName = ""
    private var billAmount = ""
    private var billDate = ""
    private var remarks = ""
    /**
     * The bill's month, used to match DayBill.date. findMovedBill sets it to the first seven
     * characters of the date.
     */
    private var chooseMonth = ""

    override fun getLayoutId() = R.layout.activity_bill_detail

    override fun initView() {
        StatusBarHelper.setupTopBar(this, findViewById(R.id.rl_detail_top))
        billId = intent.getLongExtra("billId", 0L)
        dailyBillId = intent.getLongExtra("dailyBillId", 0L)
        billTypeName = intent.getStringExtra("billTypeName") ?: ""
        billName = intent.getStringExtra("billName") ?: ""
        billAmount = intent.getStringExtra("billAmount") ?: ""
        billDate = intent.getStringExtra("billDate") ?: ""
        remarks = intent.getStringExtra("remarks") ?: ""
        chooseMonth = intent.getStringExtra("chooseMonth") ?: ""
        showBill()
    }

    override fun setListeners() {
        findViewById<View>(R.id.iv_detail_back).setOnClickListener { finish() }
        ViewUtils.bindClick(findViewById(R.id.tv_detail_edit), object : ViewUtils.OnClick {
            override fun onClick() {
                val intent = Intent(this@BillDetailActivity, AddBillActivity::class.java)
                intent.putExtra("isAppend", 2)
                intent.putExtra("billId", billId)
                intent.putExtra("dailyBillId", dailyBillId)
                intent.putExtra("billTypeName", billTypeName)
                intent.putExtra("billName", billName)
                intent.putExtra("billAmount", billAmount)
                intent.putExtra("billDate", billDate)
                intent.putExtra("remarks", remarks)
                intent.putExtra("chooseMonth", chooseMonth)
                // The edit screen must answer with result code 100 and a "singleBillBean" extra,
                // or onActivityResult ignores it.
                startActivityForResult(intent, 100)
            }
        })
        ViewUtils.bindClick(findViewById(R.id.tv_detail_delete), object : ViewUtils.OnClick {
            override fun onClick() {
                val dialog = DeleteDialog(this@BillDetailActivity)
                dialog.setOnDeleteClickListence(object : DeleteDialog.OnDeleteClickListence {
                    override fun delete() {
                        // The store is updated before the screen closes. If a lookup in deleteBill
                        // fails, nothing changes and the screen still closes.
                        deleteBill()
                        finish()
                    }
                })
                dialog.show()
            }
        })
    }

    private fun showBill() {
        findViewById<TextView>(R.id.tv_detail_name).text = billName
        findViewById<TextView>(R.id.tv_detail_type).text = billTypeName
        findViewById<TextView>(R.id.tv_detail_amount).text = billAmount
        findViewById<TextView>(R.id.tv_detail_date).text = billDate
        findViewById<TextView>(R.id.tv_detail_remarks).text = remarks
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A missing or non-Bill extra becomes null, and the check below then returns.
        val bill = data?.getSerializableExtra("singleBillBean") as? Bill
        if (requestCode != 100 || resultCode != 100 || bill == null) return
        // This is compared before billDate is overwritten, so it detects a bill moved to another
        // day.
        val moved = bill.billDate != billDate
        billAmount = bill.billAmount.toString()
        billDate = bill.billDate ?: billDate
        billName = bill.billName ?: billName
        // Unlike the name and date, a null remarks value clears the text instead of keeping the
        // old one.
        remarks = bill.remarks ?: ""
        // The ids must be refreshed, because the moved bill lives under another day and a later
        // edit or delete looks it up by these ids.
        if (moved) findMovedBill()
        showBill()
    }

    /** A bill moved to another day was added anew as the last bill of that day. */
    private fun findMovedBill() {
        // Returns without changes when the store has no list, which leaves the old ids.
        val months: List<DayBill> = BillDataStore.getInstance().getDataList("billInfoList") ?: return
        val parts = billDate.split("-")
        // Assumes billDate is "yyyy-MM-dd". The first seven characters give the "yyyy-MM" month
        // key, and the split gives the month and day parts for the day key.
        chooseMonth = billDate.substring(0, 7)
        // The day key is month part + "月" + day part + "日", built from the raw parts. Leading
        // zeros must therefore match how days are stored.
        val day = months.firstOrNull { it.date == chooseMonth }?.JZHomeBillBean?.dailyBillDetailList
            ?.firstOrNull { it.billDate == "${parts[1]}月${parts[2]}日" } ?: return
        // The newest bill of that day is taken as the moved one. If the day has no bills, the old
        // ids stay.
        billId = day.userAccountBooks?.lastOrNull()?.id ?: return
        dailyBillId = day.id
    }

    /** Takes the bill out of its day, and the day out of its month once empty, with both totals. */
    private fun deleteBill() {
        // Each lookup below returns early without writing, so a missing month, day or bill leaves
        // the store untouched.
        val months: List<DayBill> = BillDataStore.getInstance().getDataList("billInfoList") ?: return
        val month = months.firstOrNull { it.date == chooseMonth }?.JZHomeBillBean ?: return
        val day = month.dailyBillDetailList?.firstOrNull { it.id == dailyBillId } ?: return
        val bill = day.userAccountBooks?.firstOrNull { it.id == billId } ?: return
        val amount = BigDecimal(bill.billAmount)
        // Only the type "收入" lowers the income totals; any other type lowers expenditure. For
        // example, a day expenditure of "30.50" minus a bill of "10.00" stores "20.50", and the
        // month total drops by the same amount.
        if (bill.billTypeName == "收入") {
            day.incomeAmount = BigDecimal(day.incomeAmount).subtract(amount).toString()
            month.totalIncomeAmount = BigDecimal(month.totalIncomeAmount).subtract(amount).toString()
        } else {
            day.expenditureAmount = BigDecimal(day.expenditureAmount).subtract(amount).toString()
            month.totalExpenditureAmount = BigDecimal(month.totalExpenditureAmount).subtract(amount).toString()
        }
        day.userAccountBooks!!.remove(bill)
        // A day left with no bills is removed from its month, so the list shows no empty day
        // header.
        if (day.userAccountBooks!!.isEmpty()) month.dailyBillDetailList!!.remove(day)
        // The whole month list is written back under the same key, since the changes were made to
        // the loaded copy.
        BillDataStore.getInstance().setDataList("billInfoList", months)
    }
}
