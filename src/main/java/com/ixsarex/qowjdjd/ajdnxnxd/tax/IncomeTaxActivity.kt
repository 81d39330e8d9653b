/*
 * Shows a tax result for an amount received as the 'preTaxIncome' string extra. initData parses
 * that string and computes the tax with calculateIncomeTax. It then writes the pre-tax amount, the
 * tax and the amount left after tax into three text views, each rounded half-up to two decimals.
 * initView sets up the top bar and back button, and stores a true 'isFirst4' flag in LocalStore
 * each time it runs.
 */
package com.ixsarex.qowjdjd.ajdnxnxd.tax

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import shared.common.core.util.LocalStore
import app.common.ui.util.StatusBarHelper
import com.lxzj.photo.eczjzsc.R
import com.ixsarex.qowjdjd.ajdnxnxd.bbsjdkee.BaseActivity
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 个税计算结果
 */
class IncomeTaxActivity : BaseActivity() {

    /**
     * Assigned in initData before any read; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var preTaxIncome: BigDecimal

    override fun getLayoutId(): Int {
        return R.layout.activity_income_tax
    }

    override fun initData() {
        var str = intent.getStringExtra("preTaxIncome")
        // The extra must be present and be a plain decimal string, because the BigDecimal
        // constructor throws NumberFormatException for anything else, including an empty string.
        preTaxIncome = BigDecimal(str!!)
        if (preTaxIncome != null) {
            // 计算税额
            val incomeTax = calculateIncomeTax(preTaxIncome)
            // 计算税后收入
            val handSalary = preTaxIncome.subtract(incomeTax)
            // The tax being subtracted is already at two decimals, so 10000 leaves 10000 − 1600.00
            // = 8400.00.
            findViewById<TextView>(R.id.tv_ldbc_hand_salary).text = handSalary.setScale(2, RoundingMode.HALF_UP).toString()
            findViewById<TextView>(R.id.tv_ldbc_incomeTax).text = incomeTax.setScale(2, RoundingMode.HALF_UP).toString()
            findViewById<TextView>(R.id.tv_ldbc_preTaxIncome).text =
                preTaxIncome.setScale(2, RoundingMode.HALF_UP).toString()

        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        LocalStore.put("isFirst4", true)
        StatusBarHelper.setupTopBar(this, findViewById(R.id.rl_ldbc_top))
        StatusBarHelper.setLightMode(this, true)
        // 返回键点击事件
        findViewById<ImageView>(R.id.iv_ldbc_back).setOnClickListener {
            finish()
        }
    }

    /**
     * 根据税前收入计算个税
     * @param preTaxIncome 税前收入
     * @return 个税金额
     */
    fun calculateIncomeTax(preTaxIncome: BigDecimal): BigDecimal {
        // 免征额
        val exemptionAmount = BigDecimal(800)

        // 计算应纳税所得额
        val taxableIncome = when {
            // Amounts up to 800 owe nothing. Up to 4000, a flat 800 is deducted, so 3000 gives
            // 2200. Above 4000 only 80% counts, so 10000 gives 8000.
            preTaxIncome <= exemptionAmount -> BigDecimal.ZERO
            preTaxIncome <= BigDecimal(4000) -> preTaxIncome.subtract(exemptionAmount)
            else -> preTaxIncome.multiply(BigDecimal("0.8"))
        }

        // 计算个税
        val incomeTax = when {
            // Each bracket applies one rate to the whole taxable amount, minus a fixed deduction:
            // 8000 gives 1600, 24000 gives 7200 − 2000 = 5200, and 60000 gives 24000 − 7000 =
            // 17000; at 20000 and 50000 both neighbouring formulas agree.
            taxableIncome <= BigDecimal.ZERO -> BigDecimal.ZERO
            taxableIncome <= BigDecimal(20000) -> taxableIncome.multiply(BigDecimal("0.20"))
            taxableIncome <= BigDecimal(50000) -> taxableIncome.multiply(BigDecimal("0.30"))
                .subtract(BigDecimal(2000))
            else -> taxableIncome.multiply(BigDecimal("0.40")).subtract(BigDecimal(7000))
        }

        // 结果保留两位小数
        return incomeTax.setScale(2, RoundingMode.HALF_UP)
    }

}
