/*
 * Shows an income amount, the tax computed for it and the remainder after tax, each rounded to two
 * decimals. initData parses the "preTaxIncome" string extra into the preTaxIncome field and
 * divides it by 12 to pick a tax band. calculateIncomeTax then applies that band to the stored
 * undivided figure. initView only configures the top bar, the back button and a stored flag.
 */
package com.ixsarex.qowjdjd.ajdnxnxd.tasjdj

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import shared.common.core.util.LocalStore
import app.common.ui.util.StatusBarHelper
import com.lxzj.photo.eczjzsc.R
import com.ixsarex.qowjdjd.ajdnxnxd.bbsjdkee.BaseActivity
import java.math.BigDecimal

class TaxAwardsActivity : BaseActivity() {
    /**
     * Null until initData assigns it; calculateIncomeTax reads it with !!, so that method must run
     * only after the assignment.
     */
    private var preTaxIncome: BigDecimal? = null

    override fun getLayoutId(): Int =
        R.layout.activity_tax_awards

    private fun onBackClick(view: View?) {
        finish()
    }

    override fun initView(savedInstanceState: Bundle?) {
        LocalStore.put("isFirst4", true)

        val relativeLayout = findViewById<LinearLayout>(R.id.rl_tax_awards_top)
        StatusBarHelper.setupTopBar(this, relativeLayout)
        StatusBarHelper.setLightMode(this, true)

        val ivBack = findViewById<ImageView>(R.id.iv_tax_awards_back)
        ivBack.setOnClickListener { v ->
            onBackClick(v)
        }
    }

    override fun initData() {
        // A missing or non-numeric extra makes the BigDecimal constructor throw, so the caller
        // must pass a plain decimal string.
        val preTaxIncomeString = intent.getStringExtra("preTaxIncome")
        preTaxIncome = BigDecimal(preTaxIncomeString)
        preTaxIncome?.let {

            // Example: 120000 becomes 10000.00, which falls in the 10% band, giving 120000 × 0.1 −
            // 210 = 11790 tax and 108210.00 shown as the hand salary.
            val divide = it.divide(BigDecimal("12"), 2, BigDecimal.ROUND_HALF_UP)
            val result = calculateIncomeTax(divide)
            val handSalary = preTaxIncome!!.subtract(result)
            findViewById<TextView>(R.id.tv_hand_salary).text =
                handSalary.setScale(2, BigDecimal.ROUND_HALF_UP).toString()

            findViewById<TextView>(R.id.tv_incomeTax).text =
                result.setScale(2, BigDecimal.ROUND_HALF_UP).toString()
            findViewById<TextView>(R.id.tv_preTaxIncome).text =
                preTaxIncome!!.setScale(2, BigDecimal.ROUND_HALF_UP).toString()

        }

    }

    // The bracket is chosen by the monthly average; rate and deduction apply to the whole amount.
    private fun calculateIncomeTax(income: BigDecimal): BigDecimal {
        // Band limits are inclusive and compared as doubles, so an average of exactly 3000.00
        // still takes the 3% band, which has no deduction.
        val doubleValue = income.toDouble()
        val tax = when {
            doubleValue <= 3000 -> preTaxIncome!!.multiply(BigDecimal("0.03"))
            doubleValue <= 12000.0 -> preTaxIncome!!.multiply(BigDecimal("0.1"))
                .subtract(BigDecimal("210"))

            doubleValue <= 25000.0 -> preTaxIncome!!.multiply(BigDecimal("0.2"))
                .subtract(BigDecimal("1410"))

            doubleValue <= 35000.0 -> preTaxIncome!!.multiply(BigDecimal("0.25"))
                .subtract(BigDecimal("2660"))

            doubleValue <= 55000.0 -> preTaxIncome!!.multiply(BigDecimal("0.3"))
                .subtract(BigDecimal("4410"))

            doubleValue <= 80000.0 -> preTaxIncome!!.multiply(BigDecimal("0.35"))
                .subtract(BigDecimal("7160"))

            doubleValue > 80000 -> preTaxIncome!!.multiply(BigDecimal("0.45"))
                .subtract(BigDecimal("15160"))

            else -> BigDecimal.ZERO
        }
        return tax
    }

}
