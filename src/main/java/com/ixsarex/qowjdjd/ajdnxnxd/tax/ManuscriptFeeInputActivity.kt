/*
 * Collects a manuscript-fee amount and opens RemunerationTaxActivity with it as the raw
 * "preTaxIncome" string extra. initView wires the back button and a text watcher that enables the
 * start button only while the field is non-empty. It also wires a click handler that rejects empty
 * or non-positive input with a toast, then launches the next screen inside the requestPermission
 * callback. initData is empty, so all setup lives in initView.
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

class ManuscriptFeeInputActivity : BaseActivity() {
    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_gcsd_main
    }

    override fun initView(savedInstanceState: Bundle?) {
        var top= findViewById<ImageView>(R.id.rl_gcsd_top)
        StatusBarHelper.setupTopBar(this,top)
        StatusBarHelper.setLightMode(this,true)
        findViewById<ImageView>(R.id.iv_gcsd_back).setOnClickListener { finish() }

        val et_gcsd_awards = findViewById<EditText>(R.id.et_gcsd_awards)
        et_gcsd_awards.addTextChangedListener(object : TextWatcher {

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
            // Enabling depends only on length, so text like "-" or "." still enables the button
            // and is left for the click handler to reject.
            findViewById<TextView>(R.id.bt_gcsd_start).isEnabled = s.toString().length > 0
            }
        })
        val bt_gcsd_start = findViewById<TextView>(R.id.bt_gcsd_start)
        ViewUtils.bindClick(bt_gcsd_start, object : ViewUtils.OnClick {
            override fun onClick() {
                // The emptiness check is repeated because the watcher runs only after the text
                // changes, so the button's state cannot be relied on here.
                if (findViewById<EditText>(R.id.et_gcsd_awards).text.toString().length == 0){
                    Toast.makeText(this@ManuscriptFeeInputActivity, "请输入稿酬所得金额", Toast.LENGTH_SHORT).show()
                    return
                }
                if ((findViewById<EditText>(R.id.et_gcsd_awards).text.toString().toDoubleOrNull() ?: 0.0) <= 0){
                    Toast.makeText(this@ManuscriptFeeInputActivity, "稿酬所得金额不能为0", Toast.LENGTH_SHORT).show()
                    return
                }
                val activity = this@ManuscriptFeeInputActivity
                activity.requestPermission {
                    val intent = Intent(activity, RemunerationTaxActivity::class.java)
                    // The text is sent as typed, not as the parsed double, so the receiving screen
                    // gets the raw field string.
                    intent.putExtra("preTaxIncome", findViewById<EditText>(R.id.et_gcsd_awards).text.toString())
                    activity.startActivity(intent)
                }
            }
        })
    }
}
