/*
 * Reads a labour remuneration amount and opens IncomeTaxActivity with it. The start button is
 * enabled only while the field has text. A tap checks the text again and refuses an empty or
 * non-positive amount with a toast. Otherwise it goes through requestPermission and then starts
 * the next screen with the text as the "preTaxIncome" extra.
 */
package com.ixsarex.qowjdjd.ajdnxnxd.tax

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import app.common.ui.util.StatusBarHelper
import app.permission.ui.util.ViewUtils
import app.permission.ui.util.requestPermission
import com.ixsarex.qowjdjd.ajdnxnxd.bbsjdkee.BaseActivity
import com.lxzj.photo.eczjzsc.R

/**
 * Collects a labour remuneration amount and passes it, as typed, to IncomeTaxActivity.
 */
class LabourIncomeInputActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_lwbc_main

    /**
     * The Bundle form of initView, which BaseActivity calls first after setting the layout.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setupTopBar(this, findViewById(R.id.rl_lwbc_top))
        StatusBarHelper.setLightMode(this, true)
        findViewById<ImageView>(R.id.iv_lwbc_back).setOnClickListener { finish() }
        val amount = findViewById<EditText>(R.id.et_lwbc_awards)
        val start = findViewById<TextView>(R.id.bt_lwbc_start)
        // Runs after every edit, so clearing the field disables the button again.
        amount.doAfterTextChanged { start.isEnabled = it.toString().isNotEmpty() }
        ViewUtils.bindClick(start, object : ViewUtils.OnClick {
            override fun onClick() {
                if (amount.text.toString().isEmpty()) {
                    Toast.makeText(this@LabourIncomeInputActivity, "请输入劳务报酬金额", Toast.LENGTH_SHORT).show()
                    return
                }
                // Text that does not parse as a Double counts as 0.0, so "abc" gets the same toast
                // as "0" or "-5", while "12.5" passes.
                if ((amount.text.toString().toDoubleOrNull() ?: 0.0) <= 0) {
                    Toast.makeText(this@LabourIncomeInputActivity, "劳务报酬金额不能为0", Toast.LENGTH_SHORT).show()
                    return
                }
                // The intent is built inside the callback, so it carries the field's text as it is
                // when requestPermission runs the callback.
                requestPermission {
                    val intent = Intent(this@LabourIncomeInputActivity, IncomeTaxActivity::class.java)
                    // The text goes on as typed, not as the parsed Double.
                    intent.putExtra("preTaxIncome", amount.text.toString())
                    startActivity(intent)
                }
            }
        })
    }
}
