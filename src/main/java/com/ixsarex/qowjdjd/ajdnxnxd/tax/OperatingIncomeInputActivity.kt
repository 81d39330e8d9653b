/*
 * Collects an operating income and a cost amount, then opens OperatingTaxResultActivity with both.
 * Each text watcher calls buttonSetting after every edit, so the start button is enabled only
 * while both fields hold some text. On click, the handler checks the income field before the cost
 * field and rejects an empty, unparsable or non-positive value with a toast. Valid input is passed
 * on as the raw field text, so the result screen does its own parsing.
 */
package com.ixsarex.qowjdjd.ajdnxnxd.tax

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.lxzj.photo.eczjzsc.R
import com.ixsarex.qowjdjd.ajdnxnxd.bbsjdkee.BaseActivity
import app.common.ui.util.StatusBarHelper
import app.permission.ui.util.ViewUtils
import app.permission.ui.util.requestPermission

class OperatingIncomeInputActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_operatingincomeinput
    override fun initData() {
        
    }

    override fun initView(savedInstanceState: Bundle?) {


        // The top bar view goes to StatusBarHelper, and light mode is switched on for this screen.
        val topLayout = findViewById<ImageView>(R.id.rl_nzj_top)
        StatusBarHelper.setupTopBar(this, topLayout)
        StatusBarHelper.setLightMode(this, true)

        findViewById<ImageView>(R.id.iv_nzj_back).setOnClickListener {
            finish()
        }
        // Only afterTextChanged does work here and in the cost watcher below; the other two
        // callbacks are required by TextWatcher and left empty.
        findViewById<EditText>(R.id.et_gtshjy_awards).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                buttonSetting()
            }

        })

        findViewById<EditText>(R.id.et_gtshjy_cost).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                buttonSetting()
            }

        })

        ViewUtils.bindClick(findViewById<TextView>(R.id.bt_ldbc_start), object : ViewUtils.OnClick {
            override fun onClick() {

                if (findViewById<EditText>(R.id.et_gtshjy_awards).text.toString().isEmpty()) {
                    Toast.makeText(this@OperatingIncomeInputActivity, "请输入经营所得金额", Toast.LENGTH_SHORT).show()

                } else if ((findViewById<EditText>(R.id.et_gtshjy_awards).text.toString().toDoubleOrNull() ?: 0.0) <= 0) {
                    Toast.makeText(this@OperatingIncomeInputActivity, "请输入经营所得金额", Toast.LENGTH_SHORT).show()
                } else if (findViewById<EditText>(R.id.et_gtshjy_cost).text.toString().isEmpty()) {
                    Toast.makeText(this@OperatingIncomeInputActivity, "请输入成本、费用及损失金额", Toast.LENGTH_SHORT).show()

                } else if ((findViewById<EditText>(R.id.et_gtshjy_cost).text.toString().toDoubleOrNull() ?: 0.0) <= 0) {
                    Toast.makeText(this@OperatingIncomeInputActivity, "请输入成本、费用及损失金额", Toast.LENGTH_SHORT).show()
                } else {

                    // The result screen is started only from inside the block given to
                    // requestPermission. The extras carry the original text, so "12.50" arrives as
                    // "12.50" and not as a parsed double.
                    requestPermission {
                        val intent = Intent(this@OperatingIncomeInputActivity, OperatingTaxResultActivity::class.java)
                        intent.putExtra("preTaxIncome", findViewById<EditText>(R.id.et_gtshjy_awards).text.toString())
                        intent.putExtra("monthSalary", findViewById<EditText>(R.id.et_gtshjy_cost).text.toString())
                        this@OperatingIncomeInputActivity.startActivity(intent)

                    }

                }

            }
        })
           

    }

    /**
     * Enables the button on the presence of text alone; the numeric checks wait for the click.
     */
    private fun buttonSetting() {
        findViewById<TextView>(R.id.bt_ldbc_start).isEnabled = findViewById<EditText>(R.id.et_gtshjy_awards).text.toString().isNotEmpty() && findViewById<EditText>(R.id.et_gtshjy_cost).text.toString().isNotEmpty()

    }

}
