/*
 * Reads one amount from the preTaxIncome extra and computes tax on it with a deduction, a 70% base
 * and a 20% rate. It shows the after-tax amount, the tax and the amount itself, each rounded to
 * two places. initData does the parsing and display, while calculateTax holds the whole rule and
 * reads no fields.
 */
package com.ixsarex.qowjdjd.ajdnxnxd.tax

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lxzj.photo.eczjzsc.R
import com.ixsarex.qowjdjd.ajdnxnxd.bbsjdkee.BaseActivity
import app.common.ui.util.StatusBarHelper
import shared.common.core.util.LocalStore
import java.math.BigDecimal
import java.math.RoundingMode

class RemunerationTaxActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_remuneration

    override fun initView(savedInstanceState: Bundle?) {
        
        // Same isFirst4 flag write as on the operating tax result screen.
        LocalStore.put("isFirst4", true)

        val topLayout = findViewById<LinearLayout>(R.id.rl_gcsd_top)
        StatusBarHelper.setupTopBar(this, topLayout)
        StatusBarHelper.setLightMode(this, true)


        val back = findViewById<ImageView>(R.id.iv_gcsd_back)
        back.setOnClickListener {
            finish()
        }

    }

    var preTaxIncome: BigDecimal? = null
    override fun initData() {

        preTaxIncome = BigDecimal(intent.getStringExtra("preTaxIncome"))

        preTaxIncome?.let {
            val tax = calculateTax(it)
            val handSalary = it.subtract(tax)
            findViewById<TextView>(R.id.tv_gcsd_hand_salary).text = handSalary.setScale(2, RoundingMode.HALF_UP).toString()
            findViewById<TextView>(R.id.tv_gcsd_incomeTax).text = tax.setScale(2, RoundingMode.HALF_UP).toString()
            findViewById<TextView>(R.id.tv_gcsd_preTaxIncome).text = it.setScale(2, RoundingMode.HALF_UP).toString()
        }
               

    }

    /**
     * At or below 4000 a fixed 800 is taken off, and above it 20% is; then the 70% base and the
     * 20% rate apply. For example, 3000 becomes 2200, then 1540, giving 308.00 tax, and 10000
     * becomes 8000, then 5600, giving 1120.00 tax.
     */
    fun calculateTax(taxableIncome: BigDecimal): BigDecimal {
        val base = BigDecimal("0.70") // 70%的基数
        val rate = BigDecimal("0.20") // 20%的税率
        val standardDeduction = BigDecimal("800") // 收入不超过4000时的扣除额

        // 根据税前收入是否超过4000来决定扣除方式
        var taxableAmount = if (taxableIncome <= BigDecimal("4000")) {
            // 先扣除扣除额
            taxableIncome.subtract(standardDeduction)
        } else {
            // 超过4000时按80%计算
            taxableIncome.multiply(BigDecimal("0.80"))
        }
        taxableAmount = taxableAmount.multiply(base)

        // 确保不出现负数
        if (taxableAmount < BigDecimal.ZERO) {
            // Only the at-most-4000 branch can go negative, e.g. 500 gives -300 x 0.70 = -210,
            // which is clamped here so the tax is 0.00.
            taxableAmount = BigDecimal.ZERO
        }

        // 计算应纳税额
        val tax = taxableAmount.multiply(rate)

        // Rounded half up to two places; initData's second setScale(2) leaves this value
        // unchanged.
        return tax.setScale(2, RoundingMode.HALF_UP)


    }


}
