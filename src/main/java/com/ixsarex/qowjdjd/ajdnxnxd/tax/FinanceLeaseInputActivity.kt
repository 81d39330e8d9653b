/*
 * Collects a financial-lease amount and opens IncomeTaxResultActivity with it. initView wires
 * three things: the back button, a text watcher that enables the start button only while the field
 * holds text, and a click handler that checks the text before it launches the result screen. The
 * amount travels as the raw field string under the "preTaxIncome" extra, so the receiving screen
 * does the parsing.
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

import app.permission.ui.util.requestPermission
import app.common.ui.util.StatusBarHelper
import app.permission.ui.util.ViewUtils

class FinanceLeaseInputActivity :BaseActivity() {
    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cwzl_main
    }

    override fun initView(savedInstanceState: Bundle?) {
        var top= findViewById<ImageView>(R.id.rl_cwzl_top)
        StatusBarHelper.setupTopBar(this,top)
        StatusBarHelper.setLightMode(this,true)
        findViewById<ImageView>(R.id.iv_cwzl_back).setOnClickListener { finish() }

        val et_cwzl_awards = findViewById<EditText>(R.id.et_cwzl_awards)
        et_cwzl_awards.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun afterTextChanged(s: Editable?) {
            // Any non-empty text enables the button, even text that is not a number, such as ".";
            // the click handler does the numeric check.
            findViewById<TextView>(R.id.bt_cwzl_start).isEnabled = s.toString().length > 0
            }
        })
        val bt_cwzl_start = findViewById<TextView>(R.id.bt_cwzl_start)
        ViewUtils.bindClick(bt_cwzl_start, object : ViewUtils.OnClick {
            override fun onClick() {
                // The emptiness check is repeated here because the watcher runs only after an
                // edit, so it cannot be relied on to have set the button's state.
                if (findViewById<EditText>(R.id.et_cwzl_awards).text.toString().length == 0){
                    Toast.makeText(this@FinanceLeaseInputActivity, "请输入财务租赁金额", Toast.LENGTH_SHORT).show()
                    return
                }
                // Text that does not parse, such as ".", falls back to 0.0 and gets the same toast
                // as zero or a negative amount.
                if ((findViewById<EditText>(R.id.et_cwzl_awards).text.toString().toDoubleOrNull() ?: 0.0) <= 0){
                    Toast.makeText(this@FinanceLeaseInputActivity, "财务租赁金额不能为0", Toast.LENGTH_SHORT).show()
                    return
                }

                val activity = this@FinanceLeaseInputActivity
                // The result screen opens from inside the requestPermission callback, and the
                // extra is read from the field when that callback runs.
                activity.requestPermission {
                    val intent = Intent(activity, IncomeTaxResultActivity::class.java)
                    intent.putExtra("preTaxIncome", findViewById<EditText>(R.id.et_cwzl_awards).text.toString())
                    activity.startActivity(intent)
                }
            }
        })

    }
}
