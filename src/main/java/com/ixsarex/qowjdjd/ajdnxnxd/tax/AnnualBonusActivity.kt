/*
 * Collects a year-end bonus amount and passes it, as the typed text, to TaxAwardsActivity for the
 * calculation. A text watcher enables the start button only while the field holds text. The click
 * handler checks the input again and rejects empty, non-numeric and non-positive entries with a
 * toast. Only after both checks pass, and requestPermission runs its callback, is the next screen
 * started.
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
import com.ixsarex.qowjdjd.ajdnxnxd.tasjdj.TaxAwardsActivity

/**
 * 年终奖个税计算
 */
class AnnualBonusActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_annual_bonus
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // 顶部导航栏
        StatusBarHelper.setupTopBar(this, findViewById(R.id.rl_nzj_top));
        StatusBarHelper.setLightMode(this, true);
        // 返回键点击事件
        findViewById<ImageView>(R.id.iv_nzj_back).setOnClickListener {
            finish()
        };
        // 金额输入
        val editText = findViewById<EditText>(R.id.et_awards)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs after every edit, so clearing the field disables the button again; any
            // non-empty text, even a lone '.', enables it.
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.bt_start_2).apply {
                    isEnabled = s.toString().isNotEmpty()
                }
            }

        })
        // 开始计算
        ViewUtils.bindClick(findViewById<TextView>(R.id.bt_start_2), object : ViewUtils.OnClick {
            override fun onClick() {
                // Rechecks emptiness when the button is clicked instead of relying only on the
                // button's enabled state.
                if (!findViewById<EditText>(R.id.et_awards).text.toString().isNotEmpty()) {
                    Toast.makeText(this@AnnualBonusActivity, "请输入年终奖", Toast.LENGTH_SHORT).show()
                    return
                }
                // Text that does not parse as a number, such as '.', falls back to 0.0, so it gets
                // the same message as '0' or '0.00'.
                if ((findViewById<EditText>(R.id.et_awards).text.toString().toDoubleOrNull() ?: 0.0) <= 0) {
                    Toast.makeText(this@AnnualBonusActivity, "年终奖不能为0", Toast.LENGTH_SHORT).show()
                    return
                }
                // The intent is built inside this callback, so nothing opens until
                // requestPermission invokes it.
                this@AnnualBonusActivity.requestPermission {
                    val intent = Intent(this@AnnualBonusActivity, TaxAwardsActivity::class.java)
                    // The string is sent exactly as typed under the 'preTaxIncome' key; no parsed
                    // or normalised value is passed along.
                    intent.putExtra("preTaxIncome", findViewById<EditText>(R.id.et_awards).text.toString())
                    startActivity(intent)
                }
            }
        })
    }

}
