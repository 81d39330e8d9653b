/*
 * Reads two amounts from the launching intent and taxes their difference with a five-band
 * progressive table. It shows the after-tax amount, the tax and the original income, each rounded
 * half up to two places. initData parses the preTaxIncome and monthSalary extras and passes them
 * to calculateTax. The displayed after-tax value is preTaxIncome minus the tax, so the second
 * amount lowers the tax but is not itself subtracted from what is shown.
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

class OperatingTaxResultActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_operatingtaxresult

    override fun initView(savedInstanceState: Bundle?) {
        
        // Stores the isFirst4 flag as true each time this screen is set up.
        LocalStore.put("isFirst4", true)

        val topLayout = findViewById<LinearLayout>(R.id.rl_ldbc_top)
        StatusBarHelper.setupTopBar(this, topLayout)
        StatusBarHelper.setLightMode(this, true)


        val back = findViewById<ImageView>(R.id.iv_gtshjy_back)
        back.setOnClickListener {
            finish()
        }

    }

    var preTaxIncome: BigDecimal? = null
    var monthSalary: BigDecimal? = null

    override fun initData() {
        // The extras are the raw text typed on the input screen; BigDecimal parses them exactly,
        // with no double rounding.
        preTaxIncome = BigDecimal(intent.getStringExtra("preTaxIncome"))
        monthSalary = BigDecimal(intent.getStringExtra("monthSalary"))
        preTaxIncome?.let {
            val tax = calculateTax(it, monthSalary!!)
            val handSalary = it.subtract(tax)
            findViewById<TextView>(R.id.tv_gtshjy_hand_salary).text = handSalary.setScale(2, RoundingMode.HALF_UP).toString()
            findViewById<TextView>(R.id.tv_gtshjy_incomeTax).text = tax.setScale(2, RoundingMode.HALF_UP).toString()
            findViewById<TextView>(R.id.tv_gtshjy_preTaxIncome).text = it.setScale(2, RoundingMode.HALF_UP).toString()
        }
               

    }

    fun calculateTax(taxableIncome: BigDecimal, monthSalary: BigDecimal): BigDecimal {
        // Example: income 100000 and cost 20000 give 80000, which falls in the second band: 80000
        // x 0.10 - 1500 = 6500.00 tax, leaving 93500.00 shown.
        val actualIncome = taxableIncome.subtract(monthSalary)

        // A zero or negative difference means no tax, returned as 0.00.
        if (actualIncome <= BigDecimal.ZERO) return BigDecimal.ZERO.setScale(2)

        // 按累进税率减去速算扣除数
        val amount = when {
            // Bands are tested upward with inclusive bounds, so exactly 30000 is taxed at 5%,
            // giving 1500.00. The subtracted constant makes each band continue the one below:
            // 30000 x 0.10 - 1500 is also 1500.
            actualIncome <= BigDecimal("30000") -> actualIncome.multiply(BigDecimal("0.05"))
            actualIncome <= BigDecimal("90000") -> actualIncome.multiply(BigDecimal("0.10")).subtract(BigDecimal("1500"))
            actualIncome <= BigDecimal("300000") -> actualIncome.multiply(BigDecimal("0.20")).subtract(BigDecimal("10500"))
            actualIncome <= BigDecimal("500000") -> actualIncome.multiply(BigDecimal("0.30")).subtract(BigDecimal("40500"))
            else -> actualIncome.multiply(BigDecimal("0.35")).subtract(BigDecimal("65500"))
        }

        return amount.setScale(2, RoundingMode.HALF_UP)

    }


}
