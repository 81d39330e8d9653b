/*
 * Collects an incidental-income amount and passes it as text under the 'preTaxIncome' key to
 * LotteryIncomeResultActivity. A watcher enables the start button only while the field holds text.
 * The click handler rejects empty, non-numeric and non-positive entries with a toast. The result
 * screen opens only from inside the requestPermission callback.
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
import app.permission.ui.util.ViewUtils
import app.common.ui.util.StatusBarHelper
import app.permission.ui.util.requestPermission
import com.lxzj.photo.eczjzsc.R
import com.ixsarex.qowjdjd.ajdnxnxd.bbsjdkee.BaseActivity

/**
 * 偶然所得个税计算
 */
class LotteryIncomeActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_lottery_income
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // 顶部导航栏
        StatusBarHelper.setupTopBar(this, findViewById(R.id.rl_orsd_top));
        StatusBarHelper.setLightMode(this, true);
        // 返回键点击事件
        findViewById<ImageView>(R.id.iv_orsd_back).setOnClickListener {
            finish()
        };
        // 金额输入
        val editText = findViewById<EditText>(R.id.et_orsd_awards)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.bt_orsd_start).apply {
                    // Reads the field through the activity instead of the Editable passed in; both
                    // hold the same text, because this watcher is attached only to that field.
                    isEnabled = this@LotteryIncomeActivity.findViewById<EditText>(R.id.et_orsd_awards).text.toString().isNotEmpty()
                }
            }

        })
        // 开始计算
        ViewUtils.bindClick(findViewById<TextView>(R.id.bt_orsd_start), object : ViewUtils.OnClick {
            override fun onClick() {
                // Rechecks emptiness when the button is clicked instead of relying only on the
                // button's enabled state.
                if (!findViewById<EditText>(R.id.et_orsd_awards).text.toString().isNotEmpty()) {
                    Toast.makeText(this@LotteryIncomeActivity, "请输入偶然所得金额", Toast.LENGTH_SHORT).show()
                    return
                }
                // Text that does not parse, such as '.', becomes 0.0 and gets the zero message, as
                // '0.00' and negative values do.
                if ((findViewById<EditText>(R.id.et_orsd_awards).text.toString().toDoubleOrNull() ?: 0.0) <= 0) {
                    Toast.makeText(this@LotteryIncomeActivity, "偶然所得金额不能为0", Toast.LENGTH_SHORT).show()
                    return
                }
                // Starting the result screen inside this lambda means it opens only when
                // requestPermission calls back.
                this@LotteryIncomeActivity.requestPermission {
                    val intent = Intent(this@LotteryIncomeActivity, LotteryIncomeResultActivity::class.java)
                    // The text is forwarded as typed, so '00100.50' stays that exact string.
                    intent.putExtra("preTaxIncome", findViewById<EditText>(R.id.et_orsd_awards).text.toString())
                    startActivity(intent)
                }
            }
        })
    }

}
