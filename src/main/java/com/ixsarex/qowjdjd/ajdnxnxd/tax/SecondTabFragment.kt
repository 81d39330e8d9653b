/*
 * Sets up the tax tab. Each entry row opens its calculator screen with a plain start. The social
 * insurance row instead opens SocialInsuranceActivity for a result and hands it the kept cityBean.
 * When that screen returns RESULT_OK with a "cityBean" extra, the returned bean replaces the kept
 * one, so the next opening starts from it. The bean is held only in this fragment instance's
 * field.
 */
package com.ixsarex.qowjdjd.ajdnxnxd.tax

import android.app.Activity
import android.content.Intent
import android.view.View
import app.common.ui.util.StatusBarHelper
import app.data.ui.util.data.bean.CityBean
import app.permission.ui.util.ViewUtils
import com.ixsarex.qowjdjd.ajdnxnxd.bbsjdkee.BaseBillFragment
import com.ixsarex.qowjdjd.ajdnxnxd.tasjdj.SocialInsuranceActivity
import com.lxzj.photo.eczjzsc.R

/**
 * The tax tab: one entry per calculator. The social insurance rates that come back are kept and
 * handed in again on the next opening.
 */
class SecondTabFragment : BaseBillFragment() {
    /**
     * Starts as a CityBean from its no-argument constructor, so the first opening of the social
     * insurance screen gets that default.
     */
    private var cityBean = CityBean()

    override fun getLayoutId(): Int = R.layout.fragment_tax

    /**
     * Runs from onViewCreated after initView, so requireView() already returns the inflated
     * layout.
     */
    override fun initViews() {
        StatusBarHelper.setupTopBar(requireActivity(), requireView().findViewById(R.id.rl_tax_top))
        open(R.id.ll_tax_nzj, AnnualBonusActivity::class.java)
        open(R.id.ll_tax_lwbc, LabourIncomeInputActivity::class.java)
        open(R.id.ll_tax_gcsd, ManuscriptFeeInputActivity::class.java)
        open(R.id.ll_tax_cwzl, FinanceLeaseInputActivity::class.java)
        open(R.id.ll_tax_orsd, LotteryIncomeActivity::class.java)
        open(R.id.ll_tax_gtshjy, OperatingIncomeInputActivity::class.java)
        ViewUtils.bindClick(requireView().findViewById(R.id.ll_tax_shxz), object : ViewUtils.OnClick {
            override fun onClick() {
                val intent = Intent(requireActivity(), SocialInsuranceActivity::class.java)
                intent.putExtra("cityBean", cityBean)
                // Calling startActivityForResult on the fragment routes the answer to this
                // fragment's onActivityResult under REQUEST_SOCIAL_INSURANCE.
                startActivityForResult(intent, REQUEST_SOCIAL_INSURANCE)
            }
        })
    }

    /**
     * Binds one entry row to a start of the given screen, with no extras.
     */
    private fun open(entryId: Int, screen: Class<out Activity>) {
        ViewUtils.bindClick(requireView().findViewById<View>(entryId), object : ViewUtils.OnClick {
            override fun onClick() {
                startActivity(Intent(requireActivity(), screen))
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The cast to CityBean? gives null when there is no data or no "cityBean" extra.
        val result = data?.getSerializableExtra("cityBean") as CityBean?
        if (requestCode == REQUEST_SOCIAL_INSURANCE && resultCode == Activity.RESULT_OK && result != null) {
            // A cancelled result, another request code or a missing bean leaves the previous bean
            // in place.
            cityBean = result
        }
    }

    private companion object {
        const val REQUEST_SOCIAL_INSURANCE = 1
    }
}
