/*
 * Shows the result for an occasional income amount that arrives as the "preTaxIncome" string
 * extra. The tax is 20% of the amount, rounded half-up to cents, and the take-home amount is the
 * income minus that tax.
 */
package com.ixsarex.qowjdjd.ajdnxnxd.tax

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.common.ui.util.StatusBarHelper
import com.ixsarex.qowjdjd.ajdnxnxd.bbsjdkee.BaseActivity
import com.lxzj.photo.eczjzsc.R
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 偶然所得计算结果: the tax is 20% of the whole amount, with no deduction.
 */
class LotteryIncomeResultActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_orsd_result

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setupTopBar(this, findViewById<LinearLayout>(R.id.rl_orsd_result_top))
        StatusBarHelper.setLightMode(this, true)
        findViewById<ImageView>(R.id.iv_orsd_result_back).setOnClickListener { finish() }
    }

    override fun initData() {
        // BigDecimal(String) throws if the extra is absent or is not decimal text.
        val preTaxIncome = BigDecimal(intent.getStringExtra("preTaxIncome"))
        // Example: 1234.565 × 0.20 = 246.91300, which rounds to 246.91. Take-home is 1234.565 −
        // 246.91 = 987.655, shown as 987.66, and the income is shown as 1234.57.
        val tax = preTaxIncome.multiply(BigDecimal("0.20")).setScale(2, RoundingMode.HALF_UP)
        findViewById<TextView>(R.id.tv_orsd_hand_salary).text = preTaxIncome.subtract(tax).setScale(2, RoundingMode.HALF_UP).toString()
        findViewById<TextView>(R.id.tv_orsd_incomeTax).text = tax.toString()
        findViewById<TextView>(R.id.tv_orsd_preTaxIncome).text = preTaxIncome.setScale(2, RoundingMode.HALF_UP).toString()
    }
}
