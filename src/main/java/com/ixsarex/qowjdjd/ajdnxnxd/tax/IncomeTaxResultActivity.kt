/*
 * Shows the tax breakdown for an amount passed in as the "preTaxIncome" string extra. initData
 * parses the amount into a BigDecimal and asks calculateTax for the tax. It subtracts the tax to
 * get the after-tax amount, then writes all three values, rounded half-up to two decimals, into
 * the layout's text views. initView sets up the top bar and back button and stores a LocalStore
 * flag.
 */
package com.ixsarex.qowjdjd.ajdnxnxd.tax

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lxzj.photo.eczjzsc.R
import com.ixsarex.qowjdjd.ajdnxnxd.bbsjdkee.BaseActivity

import java.math.BigDecimal
import java.math.RoundingMode

import app.common.ui.util.StatusBarHelper
import shared.common.core.util.LocalStore

class IncomeTaxResultActivity :BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_cwzl_result
    }

    /**
     * Holds the amount parsed from the extra; it stays null until initData assigns it.
     */
    var preTaxIncome: BigDecimal? = null
    override fun initData() {
        var incomeStr = intent.getStringExtra("preTaxIncome")
        preTaxIncome = BigDecimal(incomeStr)
        if (preTaxIncome != null){
            var incomeTax = calculateTax(preTaxIncome!!)
            val handSalary = preTaxIncome!!.subtract(incomeTax)

            findViewById<TextView>(R.id.tv_cwzl_hand_salary).text = handSalary.setScale(2,BigDecimal.ROUND_HALF_UP).toString()
            findViewById<TextView>(R.id.tv_cwzl_incomeTax).text = incomeTax.setScale(2,BigDecimal.ROUND_HALF_UP).toString()
            findViewById<TextView>(R.id.tv_cwzl_preTaxIncome).text = preTaxIncome!!.setScale(2,BigDecimal.ROUND_HALF_UP).toString()
        }
    }
    /**
     * Amounts up to 4000 have 800 deducted before the 0.7 factor; larger amounts are scaled by 0.8
     * and then 0.7. The tax is 0.2 of the result. For example, 3000 gives 2200×0.7=1540 and a tax
     * of 308.00, and 5000 gives 2800 and a tax of 560.00.
     */
    fun calculateTax(preTaxIncome: BigDecimal): BigDecimal {
        val rate = BigDecimal("0.8") // 应纳税所得额=总资金×80%
        val taxFoc = BigDecimal("0.7") // 实缴代扣税额= 应纳税所得额×70%
        val taxBZ = BigDecimal("0.2")
        val taxableAmount: BigDecimal

        // 不超过4000元时先减800元，超过4000元时按80%计算
        if (preTaxIncome <= BigDecimal("4000")) {
            taxableAmount = (preTaxIncome - BigDecimal("800")) * taxFoc
        } else {
            taxableAmount = preTaxIncome * rate * taxFoc
        }
        // Below 800 the deduction makes the taxable amount negative, e.g. 500 gives -210, so the
        // tax is clamped to zero.
        var taxRate = if (taxableAmount < BigDecimal.ZERO) {
            BigDecimal.ZERO
        } else {
            (taxableAmount ) * taxBZ
        }

        return taxRate.setScale(2, RoundingMode.HALF_UP)
        }

    override fun initView(savedInstanceState: Bundle?) {
        // The flag is written as true every time this screen initializes its views.
        LocalStore.put("isFirst4",true)

        var top= findViewById<LinearLayout>(R.id.rl_cwzl_top)
        StatusBarHelper.setupTopBar(this,top)
        StatusBarHelper.setLightMode(this,true)
        findViewById<ImageView>(R.id.iv_cwzl_back).setOnClickListener { finish() }
    }
}
