/*
 * Robolectric tests that drive the tax tab from end to end. A SecondTabFragment is hosted in a
 * bare FragmentActivity and one of its entries is tapped. The activity that tap starts is rebuilt
 * from the captured intent, amounts are typed into it and its start button is tapped. The result
 * activity started next is rebuilt the same way, and its TextViews are read to check tax,
 * take-home and pre-tax figures as two-decimal strings. Other tests check the start button's
 * enabled state, the toasts for empty, zero or lone-point input, and that social-insurance rates
 * returned with RESULT_OK reach the next request's cityBean extra.
 */
package com.ixsarex.qowjdjd.ajdnxnxd.tax

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.data.ui.util.data.bean.CityBean
import com.ixsarex.qowjdjd.ajdnxnxd.tasjdj.SocialInsuranceActivity
import com.lxzj.photo.eczjzsc.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TaxCalculatorTest {

    /** Opens the tax tab, taps an entry and returns the input screen it started. */
    private fun openFromTab(entry: Int): Activity {
        // setup() runs the host through create, start and resume, so the fragment can be committed
        // to it at once.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val tab = SecondTabFragment()
        // commitNow attaches the fragment synchronously, so requireView() below already has the
        // inflated view.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        tab.requireView().findViewById<TextView>(entry).performClick()
        // The tab starts its screen through the host, so the intent is read from the host's shadow
        // and replayed into a new activity of the same class, carrying the same extras.
        val started = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<Activity>, started).setup().get()
    }

    /** Types the amounts, taps start and returns the result screen it opened, or null. */
    private fun calculate(screen: Activity, button: Int, vararg inputs: Pair<Int, String>): Activity? {
        // setText goes through the field's listeners; startButtonFollowsTheTextAndRefusesZero
        // relies on this to toggle the start button.
        inputs.forEach { (id, text) -> screen.findViewById<EditText>(id).setText(text) }
        screen.findViewById<TextView>(button).performClick()
        // Idling the main looper runs whatever the click posted before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        // Null means the screen refused the input and opened no result screen; the refusal tests
        // assert exactly that.
        val started = shadowOf(screen).nextStartedActivity ?: return null
        return Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<Activity>, started).setup().get()
    }

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun annualBonusShowsTaxAndTakeHome() {
        // The expected figures fit 60000 × 10% − 210 = 5790 and 60000 − 5790 = 54210.
        val result = calculate(openFromTab(R.id.ll_tax_nzj), R.id.bt_start_2, R.id.et_awards to "60000")!!
        assertEquals("5790.00", text(result, R.id.tv_incomeTax))
        assertEquals("54210.00", text(result, R.id.tv_hand_salary))
        assertEquals("60000.00", text(result, R.id.tv_preTaxIncome))
    }

    @Test
    fun incidentalIncomeIsTaxedAtTwentyPercent() {
        // 1234.5 × 20% = 246.90 and 1234.5 − 246.90 = 987.60; the pre-tax input comes back padded
        // to two decimals.
        val result = calculate(openFromTab(R.id.ll_tax_orsd), R.id.bt_orsd_start, R.id.et_orsd_awards to "1234.5")!!
        assertEquals(LotteryIncomeResultActivity::class.java, result.javaClass)
        assertEquals("246.90", text(result, R.id.tv_orsd_incomeTax))
        assertEquals("987.60", text(result, R.id.tv_orsd_hand_salary))
        assertEquals("1234.50", text(result, R.id.tv_orsd_preTaxIncome))
    }

    @Test
    fun propertyLeaseBelowAndAbove4000() {
        // The expectations fit (3000 − 800) × 14% = 308 below 4000, and 10000 × 80% × 14% = 1120
        // with 10000 − 1120 = 8880 above it.
        val small = calculate(openFromTab(R.id.ll_tax_cwzl), R.id.bt_cwzl_start, R.id.et_cwzl_awards to "3000")!!
        assertEquals("308.00", text(small, R.id.tv_cwzl_incomeTax))
        val large = calculate(openFromTab(R.id.ll_tax_cwzl), R.id.bt_cwzl_start, R.id.et_cwzl_awards to "10000")!!
        assertEquals("1120.00", text(large, R.id.tv_cwzl_incomeTax))
        assertEquals("8880.00", text(large, R.id.tv_cwzl_hand_salary))
    }

    @Test
    fun manuscriptFeeBelowTheDeductionPaysNothing() {
        // The result screen here is RemunerationTaxActivity, and a fee under the deduction leaves
        // 0.00 tax with take-home equal to the input.
        val result = calculate(openFromTab(R.id.ll_tax_gcsd), R.id.bt_gcsd_start, R.id.et_gcsd_awards to "700")!!
        assertEquals(RemunerationTaxActivity::class.java, result.javaClass)
        assertEquals("0.00", text(result, R.id.tv_gcsd_incomeTax))
        assertEquals("700.00", text(result, R.id.tv_gcsd_hand_salary))
    }

    @Test
    fun operatingIncomeLessCosts() {
        val screen = openFromTab(R.id.ll_tax_gtshjy)
        // The start button on this screen is bt_ldbc_start, not a gtshjy id. The figures fit
        // (100000 − 20000) × 10% − 1500 = 6500 and 100000 − 6500 = 93500.
        val result = calculate(screen, R.id.bt_ldbc_start, R.id.et_gtshjy_awards to "100000", R.id.et_gtshjy_cost to "20000")!!
        assertEquals("6500.00", text(result, R.id.tv_gtshjy_incomeTax))
        assertEquals("93500.00", text(result, R.id.tv_gtshjy_hand_salary))
    }

    @Test
    fun labourRemunerationOpensIncomeTaxResult() {
        // Labour remuneration opens IncomeTaxActivity, whose views use the ldbc ids; (3000 − 800)
        // × 20% = 440 and 3000 − 440 = 2560.
        val result = calculate(openFromTab(R.id.ll_tax_lwbc), R.id.bt_lwbc_start, R.id.et_lwbc_awards to "3000")!!
        assertEquals(IncomeTaxActivity::class.java, result.javaClass)
        assertEquals("440.00", text(result, R.id.tv_ldbc_incomeTax))
        assertEquals("2560.00", text(result, R.id.tv_ldbc_hand_salary))
    }

    @Test
    fun startButtonFollowsTheTextAndRefusesZero() {
        val screen = openFromTab(R.id.ll_tax_nzj)
        val start = screen.findViewById<TextView>(R.id.bt_start_2)
        // The button stays disabled while the field is empty, turns enabled once it holds any
        // text, even "0", and is disabled again when the field is cleared.
        assertFalse(start.isEnabled)
        assertNull(calculate(screen, R.id.bt_start_2, R.id.et_awards to "0"))
        assertTrue(start.isEnabled)
        assertEquals("年终奖不能为0", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.et_awards).setText("")
        assertFalse(start.isEnabled)
    }

    @Test
    fun emptyAndZeroToastsOnEachInputScreen() {
        val empty = openFromTab(R.id.ll_tax_cwzl)
        // performClick calls the click listener even on a disabled view, so the empty-field toast
        // is reached without typing anything.
        empty.findViewById<TextView>(R.id.bt_cwzl_start).performClick()
        assertEquals("请输入财务租赁金额", ShadowToast.getTextOfLatestToast())
        assertNull(calculate(openFromTab(R.id.ll_tax_gcsd), R.id.bt_gcsd_start, R.id.et_gcsd_awards to "0"))
        assertEquals("稿酬所得金额不能为0", ShadowToast.getTextOfLatestToast())
        assertNull(calculate(openFromTab(R.id.ll_tax_orsd), R.id.bt_orsd_start, R.id.et_orsd_awards to "0"))
        assertEquals("偶然所得金额不能为0", ShadowToast.getTextOfLatestToast())
        assertNull(calculate(openFromTab(R.id.ll_tax_lwbc), R.id.bt_lwbc_start, R.id.et_lwbc_awards to "0"))
        assertEquals("劳务报酬金额不能为0", ShadowToast.getTextOfLatestToast())
        // On this screen, a cost of 0 with a non-zero income gives the prompt to enter the cost
        // amount rather than a "cannot be 0" toast.
        assertNull(calculate(openFromTab(R.id.ll_tax_gtshjy), R.id.bt_ldbc_start, R.id.et_gtshjy_awards to "100", R.id.et_gtshjy_cost to "0"))
        assertEquals("请输入成本、费用及损失金额", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aLonePointIsRefusedLikeZero() {
        assertNull(calculate(openFromTab(R.id.ll_tax_nzj), R.id.bt_start_2, R.id.et_awards to "."))
        assertEquals("年终奖不能为0", ShadowToast.getTextOfLatestToast())
        // With a lone point, this screen shows its zero toast, not the enter-amount toast that an
        // empty field gives.
        assertNull(calculate(openFromTab(R.id.ll_tax_cwzl), R.id.bt_cwzl_start, R.id.et_cwzl_awards to "."))
        assertEquals("财务租赁金额不能为0", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun socialInsuranceRatesComeBackAndAreHandedInAgain() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val tab = SecondTabFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        tab.requireView().findViewById<TextView>(R.id.ll_tax_shxz).performClick()
        // This entry uses startActivityForResult, so the request is read from
        // nextStartedActivityForResult, not nextStartedActivity.
        val request = shadowOf(host).nextStartedActivityForResult
        assertEquals(SocialInsuranceActivity::class.java.name, request.intent.component!!.className)

        // The screen is built from the request's intent, so it receives any extras the tab put in.
        val screen = Robolectric.buildActivity(SocialInsuranceActivity::class.java, request.intent).setup().get()
        screen.findViewById<EditText>(R.id.et_personal_pension).setText("8")
        screen.findViewById<EditText>(R.id.et_unit_provident_fund).setText("12")
        screen.findViewById<TextView>(R.id.tv_shxz_jnxm_ok).performClick()
        assertTrue(screen.isFinishing)
        val result = shadowOf(screen).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // receiveResult hands the result to the host as if the screen had returned, which is how
        // it reaches the tab.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, result)

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        tab.requireView().findViewById<TextView>(R.id.ll_tax_shxz).performClick()
        // The rates typed on the first visit, 8 and 12, must come back as strings in the cityBean
        // extra of the second request.
        val again = shadowOf(host).nextStartedActivityForResult.intent.getSerializableExtra("cityBean") as CityBean
        assertEquals("8", again.personalPension)
        assertEquals("12", again.unitProvidentFund)
    }
}
