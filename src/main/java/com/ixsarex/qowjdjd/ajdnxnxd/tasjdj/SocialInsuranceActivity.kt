/*
 * Edits twelve contribution figures held in a CityBean and hands the edited bean back to the
 * caller as an activity result. initData reads the incoming bean from the "cityBean" extra and
 * copies its personal and unit values for pension, treatment, unemployment, injury, fertility and
 * provident fund into the matching EditTexts. When the OK view is clicked, the same twelve fields
 * are read back as strings and packed into a new CityBean under the same "cityBean" key. That bean
 * is returned with RESULT_OK before the screen closes. The back icon calls finish without calling
 * setResult.
 */
package com.ixsarex.qowjdjd.ajdnxnxd.tasjdj

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.permission.ui.util.ViewUtils
import app.common.ui.util.StatusBarHelper
import app.data.ui.util.data.bean.CityBean
import app.permission.ui.util.checkPermission
import com.lxzj.photo.eczjzsc.R
import com.ixsarex.qowjdjd.ajdnxnxd.bbsjdkee.BaseActivity

class SocialInsuranceActivity : BaseActivity() {

    private fun onBackClick(view: View?) {
        finish()
    }

    /**
     * Sets up the top bar and the two click handlers; nothing here reads the incoming bean, so
     * field values come only from initData.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val relativeLayout = findViewById<RelativeLayout>(R.id.rl_shxz_jnxm_top)
        StatusBarHelper.setupTopBar(this, relativeLayout)
        StatusBarHelper.setLightMode(this, true)

        val ivBack = findViewById<ImageView>(R.id.iv_shxz_jnxm_back)
        ivBack.setOnClickListener { v ->
            onBackClick(v)
        }

        val tvOk = findViewById<TextView>(R.id.tv_shxz_jnxm_ok)
        ViewUtils.bindClick(tvOk, object : ViewUtils.OnClick {
            override fun onClick() {
                // The bean is built and the result set only inside the block handed to
                // checkPermission, so this click leaves the activity open unless that block runs.
                this@SocialInsuranceActivity.checkPermission {
                    // Values are taken as raw text with no parsing or validation, so an empty or
                    // non-numeric field is returned as that exact string; the first two
                    // constructor arguments are fixed literals, not copied from the bean read in
                    // initData.
                    val cityBean = CityBean(
                        0,
                        "",
                        personalPension = findViewById<EditText?>(R.id.et_personal_pension)?.text.toString(),
                        unitPension = findViewById<EditText>(R.id.et_unit_pension).text.toString(),
                        personalTreatment = findViewById<EditText>(R.id.et_personal_treatment).text.toString(),
                        unitTreatment = findViewById<EditText>(R.id.et_unit_treatment).text.toString(),
                        personalUnemployment = findViewById<EditText>(R.id.et_personal_unemployment).text.toString(),
                        unitUnemployment = findViewById<EditText>(R.id.et_unit_unemployment).text.toString(),
                        personalInjury = findViewById<EditText>(R.id.et_personal_injury).text.toString(),
                        unitInjury = findViewById<EditText>(R.id.et_unit_injury).text.toString(),
                        personalFertility = findViewById<EditText>(R.id.et_personal_fertility).text.toString(),
                        unitFertility = findViewById<EditText>(R.id.et_unit_fertility).text.toString(),
                        personalProvidentFund = findViewById<EditText>(R.id.et_personal_provident_fund).text.toString(),
                        unitProvidentFund = findViewById<EditText>(R.id.et_unit_provident_fund).text.toString()
                    )

                    // The extra key matches the one initData reads, so the returned bean has the
                    // same shape this screen expects as input.
                    val intent = Intent().apply {
                        putExtra("cityBean", cityBean)
                    }
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }

        })
    }

    override fun initData() {
        // Requires a CityBean extra under "cityBean". If the extra is missing, this cast
        // throws instead of leaving the fields empty.
        val cityBean = intent?.getSerializableExtra("cityBean") as CityBean
        findViewById<EditText?>(R.id.et_personal_pension)?.setText(cityBean.personalPension)
        findViewById<EditText>(R.id.et_unit_pension).setText(cityBean.unitPension)
        findViewById<EditText?>(R.id.et_personal_treatment)?.setText(cityBean.personalTreatment)
        findViewById<EditText>(R.id.et_unit_treatment).setText(cityBean.unitTreatment)
        findViewById<EditText?>(R.id.et_personal_unemployment)?.setText(cityBean.personalUnemployment)
        findViewById<EditText>(R.id.et_unit_unemployment).setText(cityBean.unitUnemployment)
        findViewById<EditText?>(R.id.et_personal_injury)?.setText(cityBean.personalInjury)
        findViewById<EditText>(R.id.et_unit_injury).setText(cityBean.unitInjury)
        findViewById<EditText?>(R.id.et_personal_fertility)?.setText(cityBean.personalFertility)
        findViewById<EditText>(R.id.et_unit_fertility).setText(cityBean.unitFertility)
        findViewById<EditText?>(R.id.et_personal_provident_fund)?.setText(cityBean.personalProvidentFund)
        findViewById<EditText>(R.id.et_unit_provident_fund)
            .setText(cityBean.unitProvidentFund)
    }

    override fun getLayoutId(): Int =
        R.layout.activity_social_insurance
}
