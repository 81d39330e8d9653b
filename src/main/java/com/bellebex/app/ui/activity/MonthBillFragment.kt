/*
 * Shows one month's bills from the list stored under the key billInfoList: the month's income and
 * expenditure totals, plus a flat list of day headers, each followed by that day's bills. Pulling
 * down moves to a later month that has an entry, pulling up moves to an earlier one, and the
 * picker jumps to any month. Every move ends in loadMonthBill, which finds the stored entry for
 * currentMonth and passes it to showMonthData. The animateFromTop and animateFromBottom flags must
 * be set before that call, because showMonthData reads them to pick the slide-in direction. A
 * swipe delete edits the stored list in place, adjusts the totals, writes the list back and
 * reloads.
 */
package com.bellebex.app.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.ixsarex.qowjdjd.ajdnxnxd.bbsjdkee.BaseBillFragment
import com.lxzj.photo.eczjzsc.R
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.umeng.analytics.MobclickAgent
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuItem
import common.data.core.helper.utils.BillDataStore
import app.ui.bill.delete.bean.CookieHolder as BillInfoSummary
import app.ui.bill.delete.bean.DailyBillDetailItem as BillSection
import app.ui.bill.delete.bean.DayBill as MonthBillInfo
import app.permission.ui.util.requestPermission
import common.ext.core.helper.showGuide
import shared.common.core.util.LocalStore
import app.common.ui.util.StatusBarHelper
import app.permission.ui.util.ViewUtils
import kotlinx.android.synthetic.main.fragment_month_bill.*
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class MonthBillFragment : BaseBillFragment() {

    /**
     * Month on screen, in the yyyy-MM form produced by SimpleDateFormat, so a year and a
     * zero-padded month joined by a hyphen. Every navigation path splits it on the hyphen to fill
     * tv_year and tv_month, and loadMonthBill compares it for equality with each stored entry's
     * date.
     */
    var currentMonth = ""
    /**
     * Flat row model shared with billAdapter. Each day header is followed by its bills, so a row
     * position from a click or a swipe menu indexes straight into this list.
     */
    val sections: MutableList<BillSection> = arrayListOf()
    // Made here, since initView (which sets its row click) runs before initData.
    var billAdapter: BillSectionAdapter? = BillSectionAdapter(sections)
    /**
     * Seeded in initData from the device calendar, then overwritten by showMonthData with the
     * entry's own lastMonth, or with an empty string when that is null or empty.
     */
    var lastMonth = ""
    var nextMonth = ""
    /**
     * Slide-direction flags read only by showMonthData. Pull-down sets the top flag, pull-up sets
     * the bottom flag, and every other path clears both, so a reload after a picker choice, a
     * delete or a returning screen does not animate.
     */
    var animateFromTop = false
    var animateFromBottom = false
    /**
     * Both the detail screen and the add screen are started with request code 100, so returning
     * from either one reloads the current month without animation, whatever the result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            animateFromBottom = false
            animateFromTop = false
            loadMonthBill()
        }
    }

    override fun onResume() {
        super.onResume()
        // initData writes this flag as true. The first onResume that sees it true clears it before
        // showing the guide over fl_bill, so the guide appears once for each such write.
        if (LocalStore.getBoolean("isFirst3")) {
            LocalStore.put("isFirst3", false)
            requireActivity().showGuide(fl_bill)
        }
    }

    override fun initView() {
        // Pull-down and pull-up each move to another stored month rather than reloading the same
        // one. The refresh callback is defined here, and the load-more callback is replaced just
        // below.
        refresh
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                }

                //下拉：切换到之后最近一个有账单的月份
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // All the work runs inside the permission callback, so nothing changes until
                    // requestPermission invokes the block.
                    requireActivity().requestPermission {
                        animateFromTop = true
                        animateFromBottom = false
                        val billInfoList: List<MonthBillInfo>? =
                            BillDataStore.getInstance().getDataList("billInfoList")
                        if (billInfoList != null) {
                            var nextBillMonth = ""
                            var found = false
                            // Takes the first entry, in stored list order, whose date is strictly
                            // after currentMonth. isMonthBefore(currentMonth, date) is true only
                            // when currentMonth is earlier. After the first match, the found flag
                            // stops any later entry from replacing it.
                            for (billInfoBean in billInfoList) {
                                if (!found && currentMonth != billInfoBean.date) {
                                    if (isMonthBefore(currentMonth, billInfoBean.date)) {
                                        nextBillMonth = billInfoBean.date
                                        found = true
                                    }
                                }
                            }
                            if (nextBillMonth.isNotEmpty()) {
                                currentMonth = nextBillMonth
                                val strings = currentMonth.split("-")
                                tv_year.text = strings[0]
                                tv_month.text = strings[1]
                                loadMonthBill()
                            } else {
                                refresh.finishRefresh()
                                refresh.finishLoadMore()
                            }
                        } else {
                            tv_income.text = "0"
                            tv_expend.text = "0"
                            rv_month_bill.visibility = View.GONE
                            ll_month_no_bill.visibility = View.VISIBLE
                            refresh.finishRefresh()
                            refresh.finishLoadMore()
                        }
                    }
                }
            })
        refresh.apply {
            setEnableAutoLoadMore(false)
            // Registered after the combined listener, so pull-up runs onBillsLoaded rather than
            // the empty onLoadMore above.
            setOnLoadMoreListener { onBillsLoaded(it) }
        }

        // Only bill rows open the detail screen. Day-header rows have no userAccountBook, and a
        // click on one does nothing.
        billAdapter?.setOnItemClick {
            val homeSection = sections[it]
            if (homeSection.userAccountBook != null) {
                requireActivity().requestPermission {
                    val bean = homeSection.userAccountBook!!
                    val intent = Intent(context, BillDetailActivity::class.java)
                    intent.putExtra("billId", bean.id)
                    intent.putExtra("dailyBillId", bean.dailyBillId)
                    intent.putExtra("billTypeName", bean.billTypeName)
                    intent.putExtra("billName", bean.billName)
                    // The amount is passed as a string so the detail screen gets the same text
                    // form the store holds.
                    intent.putExtra("billAmount", bean.billAmount.toString())
                    intent.putExtra("billDate", bean.billDate)
                    intent.putExtra("remarks", bean.remarks)
                    intent.putExtra("chooseMonth", currentMonth)
                    // The month goes along with the bill fields. Request code 100 makes
                    // onActivityResult reload this month when the screen closes.
                    startActivityForResult(intent, 100)
                }
            }
        }
        ViewUtils.bindClick(iv_append_bill, object : ViewUtils.OnClick {
            override fun onClick() {
                requireActivity().requestPermission { startActivityForResult(Intent(activity, AddBillActivity::class.java), 100) }
            }
        })
        ViewUtils.bindClick(ll_month_choose, object : ViewUtils.OnClick {
            override fun onClick() {
                MobclickAgent.onEvent(activity, "chooseMonth")
                requireActivity().requestPermission {
                    // The picker's range runs from 1 January 1900 to 1 January 2100.
                    val startDate: Calendar = Calendar.getInstance()
                    startDate.set(1900, 0, 1)
                    val endDate: Calendar = Calendar.getInstance()
                    endDate.set(2100, 0, 1)
                    //时间选择器
                    val monthStrs = currentMonth.split("-")
                    val nowMonth: Calendar = Calendar.getInstance()
                    // Calendar.set(year, month, day) with zero-based months, so a month string of
                    // "03" becomes index 2, and the day is fixed at 1. The picker opens on
                    // currentMonth.
                    nowMonth[Integer.parseInt(monthStrs[0]), Integer.parseInt(monthStrs[1]) - 1] = 1
                    val pvTime = TimePickerBuilder(activity,
                        object : OnTimeSelectListener {
                            override fun onTimeSelect(date: Date, v: View) {
                                // Formats the picked date in the same yyyy-MM form that
                                // currentMonth and the stored entries use, so the equality match
                                // in loadMonthBill works.
                                val formatter = SimpleDateFormat("yyyy-MM")
                                val result = formatter.format(date)
                                currentMonth = result
                                val strings = result.split("-")
                                tv_year.text = strings[0]
                                tv_month.text = strings[1]
                                animateFromTop = false
                                animateFromBottom = false
                                loadMonthBill()
                            }
                        })
                        .setType(
                            booleanArrayOf(
                                true,
                                true,
                                false,
                                false,
                                false,
                                false
                            )
                        )
                        .setCancelText("取消")
                        .setSubmitText("确定")
                        .setSubmitTextSize(20)
                        .setCancelTextSize(20)
                        .setTitleText("选择月份")
                        .setOutSideCancelable(false)
                        .setCyclic(false)
                        .setSubmitColor(resources.getColor(R.color.text_light))
                        .setCancelColor(resources.getColor(R.color.picker_bg))
                        .setTitleBgColor(resources.getColor(R.color.picker_bg))
                        .setBgColor(resources.getColor(R.color.picker_bg))
                        .setTitleColor(resources.getColor(R.color.text_light))
                        .setDate(nowMonth)
                        .setRangDate(startDate, endDate)
                        .setLabel("年", "月", "", "", "", "")
                        .setDividerVisible(false)
                        .setItemVisible(false)
                        .build()
                    pvTime.show()
                }
            }
        })
    }

    /**
     * Sets up the screen and shows the month from the device clock. The adapter already exists
     * from the field initializer, so the row click registered in initView is attached to the same
     * adapter installed here.
     */
    override fun initData() {
        LocalStore.put("isFirst3", true)
        StatusBarHelper.setupTopBar(requireActivity(), rl_account_top)
        val cd: Calendar = Calendar.getInstance()
        @SuppressLint("SimpleDateFormat")
        val formatter = SimpleDateFormat("yyyy-MM")
        val result = formatter.format(cd.time)
        currentMonth = result
        val strings = result.split("-")
        tv_year.text = strings[0]
        tv_month.text = strings[1]
        // Calendar.add rolls the year when needed, so going back from January gives December of
        // the previous year.
        val lastM: Calendar = Calendar.getInstance()
        lastM.add(Calendar.MONTH, -1)
        @SuppressLint("SimpleDateFormat")
        val formatter1: SimpleDateFormat = SimpleDateFormat("yyyy-MM")
        lastMonth = formatter1.format(lastM.time)
        val nextM = Calendar.getInstance()
        nextM.add(Calendar.MONTH, 1)
        @SuppressLint("SimpleDateFormat")
        val format: SimpleDateFormat = SimpleDateFormat("yyyy-MM")
        nextMonth = format.format(nextM.time)
        Log.d("hahah", "$lastMonth....$nextMonth")
        val manager = LinearLayoutManager(activity).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        rv_month_bill.layoutManager = manager
        // The swipe menu and its click are passed to the companion functions, with the fragment
        // handed in explicitly.
        rv_month_bill.setSwipeMenuCreator { leftMenu, rightMenu, viewType ->
            createSwipeMenu(this, leftMenu, rightMenu, viewType)
        }
        rv_month_bill.setOnItemMenuClickListener { menuBridge, position ->
            deleteBill(this, menuBridge, position)
        }
        //初始化
        rv_month_bill.adapter = billAdapter
        // First load uses both flags at false, so the opening month appears without a slide.
        loadMonthBill()
    }

    override fun getLayoutId(): Int = R.layout.fragment_month_bill

    //上拉：切换到之前有账单的月份
    private fun onBillsLoaded(it: RefreshLayout) {
        animateFromTop = false
        animateFromBottom = true
        val billInfoList: List<MonthBillInfo>? = BillDataStore.getInstance().getDataList("billInfoList")
        var latestNextMonth = currentMonth
        if (billInfoList != null) {
            for (billInfoBean in billInfoList) {
                if (currentMonth != billInfoBean.date && isMonthBefore(
                        billInfoBean.date,
                        currentMonth
                    )
                ) {
                    latestNextMonth = billInfoBean.date
                }
            }
            if (latestNextMonth.isNotEmpty()) {
                currentMonth = latestNextMonth
                val s2 = currentMonth.split("-")
                tv_year.text = s2[0]
                tv_month.text = s2[1]
                loadMonthBill()
            } else {
                refresh.finishRefresh()
                refresh.finishLoadMore()
            }
        } else {
            tv_income.text = "0"
            tv_expend.text = "0"
            rv_month_bill.visibility = View.GONE
            ll_month_no_bill.visibility = View.VISIBLE
            refresh.finishRefresh()
            refresh.finishLoadMore()
        }
    }

    /**
     * Returns true only when nowDate is strictly earlier than compareDate at month precision,
     * since both are parsed as yyyy-MM. Equal months give false. If either string fails to parse,
     * the exception is printed and the result stays false.
     */
    fun isMonthBefore(nowDate: String, compareDate: String) : Boolean {
        @SuppressLint("SimpleDateFormat")
        val mFormatter: SimpleDateFormat = SimpleDateFormat("yyyy-MM")
        var isBefore = false
        try {
            val date1: Date = mFormatter.parse(nowDate)
            val date2: Date = mFormatter.parse(compareDate)
            isBefore = date1.before(date2)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return isBefore
    }

    /**
     * Finds the stored entry whose date equals currentMonth and shows it. A null list zeroes the
     * totals, and no match also shows the empty state. Both refresh indicators are closed at the
     * end on every path, so pull-down and pull-up never leave a spinner running.
     */
    fun loadMonthBill() {
        var mark = false
        val billInfoList: List<MonthBillInfo>? = BillDataStore.getInstance().getDataList("billInfoList")
        // Every entry is checked, so if two entries share the month, each is passed to
        // showMonthData and the last one stays on screen.
        billInfoList?.forEach {
            if (it.date == currentMonth) {
                mark = true
                showMonthData(it.JZHomeBillBean!!)
            }
        } ?: run {
            tv_income.text = "0"
            tv_expend.text = "0"
        }
        if (!mark) {
            // Clears the old rows from view as well, so a month with no entry shows no leftovers
            // from the month before it.
            rv_month_bill.removeAllViews()
            rv_month_bill.visibility = View.GONE
            ll_month_no_bill.visibility = View.VISIBLE
            tv_income.text = "0"
            tv_expend.text = "0"
        }
        refresh.finishRefresh()
        refresh.finishLoadMore()
    }

    @SuppressLint("SetTextI18n")
    fun showMonthData(billInfo: BillInfoSummary) {
        sections.clear()
        rv_month_bill.removeAllViews()
        val incomeCost = billInfo.totalIncomeAmount.toString()
        // A zero total in either decimal form is shown as a plain 0.
        val income = if (incomeCost == "0.0" || incomeCost == "0.00") {
            "0"
        } else {
            incomeCost
        }
        tv_income.text = income
        // Shrinks the font for long amounts. For example, "12345.67" has 8 characters and stays at
        // 25, "123456.789" has 10 and drops to 19, and any string longer than 10 drops to 16.
        if (billInfo.totalIncomeAmount.toString().length > 10) {
            tv_income.textSize = 16f
        } else if (billInfo.totalIncomeAmount.toString().length > 8) {
            tv_income.textSize = 19f
        } else {
            tv_income.textSize = 25f
        }

        val expendCost = billInfo.totalExpenditureAmount.toString()
        val expend = if (expendCost == "0.0" || expendCost == "0.00") {
            "0"
        } else {
            expendCost
        }
        tv_expend.text = expend
        if (billInfo.totalExpenditureAmount.toString().length > 10) {
            tv_expend.textSize = 16f
        } else if (billInfo.totalExpenditureAmount.toString().length > 8) {
            tv_expend.textSize = 19f
        } else {
            tv_expend.textSize = 25f
        }
        lastMonth = if (billInfo.lastMonth.isNullOrEmpty()) {
            ""
        } else {
            billInfo.lastMonth!!
        }
        nextMonth = if (billInfo.nextMonth.isNullOrEmpty()) {
            ""
        } else {
            billInfo.nextMonth!!
        }
        //账单列表
        billInfo.dailyBillDetailList!!.takeIf { it.isNotEmpty() }?.let {
            for (billInfoBean in it) {
                val section = BillSection(true, billInfoBean)
                sections.add(section)
                billInfoBean.userAccountBooks.takeIf { m -> m != null && m.isNotEmpty() }?.let { billBeans ->
                    for (bill in billBeans) {
                        sections.add(BillSection(bill))
                    }
                }
            }
        }
        if (sections.size > 0) {
            rv_month_bill.visibility = View.VISIBLE
            ll_month_no_bill.visibility = View.GONE
        } else {
            rv_month_bill.visibility = View.GONE
            ll_month_no_bill.visibility = View.VISIBLE
        }
        // Notified only after sections is fully rebuilt, so the adapter sees a consistent list.
        billAdapter!!.notifyDataSetChanged()
        rv_month_bill.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        rv_month_bill.measuredHeight
        val dm = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(dm)
        val screenHeight = dm.heightPixels
        // The pull-down slide starts 1000 px above the final position and moves down over 400 ms.
        // The refresh header and footer are disabled and collapsed to zero height while it runs,
        // then re-enabled at 100 in onAnimationEnd, so a new pull cannot start mid-slide.
        if (animateFromTop) {
            refresh.setEnableRefresh(false)
            refresh.setEnableLoadMore(false)
            refresh.setHeaderHeight(0.toFloat())
            refresh.setFooterHeight(0.toFloat())
            val translateAnimation: Animation = TranslateAnimation(
                0f, 0F, -1000F, 0F
            )
            translateAnimation.duration = 400
            // With fill enabled and fillAfter set, the list stays where the animation ends instead
            // of jumping back to its start offset.
            translateAnimation.isFillEnabled = true //使其可以填充效果从而不回到原地
            translateAnimation.fillAfter = true //不回到起始位置
            translateAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    refresh.setEnableRefresh(true)
                    refresh.setEnableLoadMore(true)
                    refresh.setHeaderHeight(100.toFloat())
                    refresh.setFooterHeight(100.toFloat())
                }
            })
            rv_month_bill.animation = translateAnimation
            translateAnimation.startNow()
            // Scrolling to the top makes the new month start at its first day header.
            rv_month_bill.scrollToPosition(0)
        }
        // The pull-up slide starts screenHeight minus 300 px below the final position. On a 1920
        // px display that is 1620 px. Only refresh and load-more are paused during this slide, and
        // the header and footer heights are left unchanged.
        if (animateFromBottom) {
            refresh.setEnableRefresh(false)
            refresh.setEnableLoadMore(false)
            val translateAnimation: Animation = TranslateAnimation(
                0f, 0F, (screenHeight - 300).toFloat(), 0f
            )
            translateAnimation.duration = 400
            translateAnimation.isFillEnabled = true //使其可以填充效果从而不回到原地
            translateAnimation.fillAfter = true //不回到起始位置
            translateAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    refresh.setEnableLoadMore(true)
                    refresh.setEnableRefresh(true)
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
            rv_month_bill.animation = translateAnimation
            translateAnimation.startNow()
            rv_month_bill.scrollToPosition(0)
        }
    }

    companion object {
        //删除一整天的账单或单条账单，并同步月度收支合计
        private fun deleteBill(fragment: MonthBillFragment, menuBridge: SwipeMenuBridge, position: Int) {
            menuBridge.closeMenu()
            MobclickAgent.onEvent(fragment.activity, "deleteBill")
            fragment.requireActivity().requestPermission {
                val homeSection = fragment.sections[position]
                // Deleting a day header removes the whole day. Its stored income and expenditure
                // are subtracted from the month totals, using BigDecimal on the stored strings for
                // exact decimal results. For example, a total of "500.00" minus a day income of
                // "120.50" gives "379.50".
                if (homeSection.dailyBillDetail != null) {
                    val dailyBill = homeSection.dailyBillDetail!!
                    val dailyBillId = dailyBill.id
                    val billInfoList: List<MonthBillInfo>? =
                        BillDataStore.getInstance().getDataList("billInfoList")
                    if (billInfoList != null) {
                        var deleted = false
                        for (billInfoBean in billInfoList) {
                            if (fragment.currentMonth == billInfoBean.date && !deleted) {
                                val homeBillBean = billInfoBean.JZHomeBillBean!!
                                val dailyList = homeBillBean.dailyBillDetailList
                                val totalIncomeAmount = homeBillBean.totalIncomeAmount
                                val totalExpenditure = homeBillBean.totalExpenditureAmount
                                for (daily in dailyList!!) {
                                    if (daily.id == dailyBillId && !deleted) {
                                        val incomeAmount = daily.incomeAmount
                                        val expendAmount = daily.expenditureAmount
                                        homeBillBean.totalIncomeAmount = BigDecimal(totalIncomeAmount)
                                            .subtract(BigDecimal(incomeAmount)).toString()
                                        homeBillBean.totalExpenditureAmount = BigDecimal(totalExpenditure)
                                            .subtract(BigDecimal(expendAmount)).toString()
                                        dailyList.remove(daily)
                                        deleted = true
                                        // Breaking right after the removal means the loop never
                                        // calls next() on a list that was just changed, so no
                                        // ConcurrentModificationException is thrown.
                                        break
                                    }
                                }
                            }
                        }
                        // The whole list is written back, even when nothing matched, and the month
                        // is then reloaded without animation.
                        BillDataStore.getInstance().setDataList("billInfoList", billInfoList)
                        fragment.animateFromTop = false
                        fragment.animateFromBottom = false
                        fragment.loadMonthBill()
                    }
                } else {
                    // Deleting a single bill. The bill's id, its day id, its amount and its type
                    // name are read before the stored list is searched.
                    val billId = homeSection.userAccountBook!!.id
                    val dailyBillId = homeSection.userAccountBook!!.dailyBillId
                    val billAmount = homeSection.userAccountBook!!.billAmount
                    val billTypeName = homeSection.userAccountBook!!.billTypeName
                    val billInfoList: List<MonthBillInfo>? =
                        BillDataStore.getInstance().getDataList("billInfoList")
                    if (billInfoList != null) {
                        var deleted = false
                        for (billInfoBean in billInfoList) {
                            if (fragment.currentMonth == billInfoBean.date && !deleted) {
                                val homeBillBean = billInfoBean.JZHomeBillBean!!
                                val dailyList = homeBillBean.dailyBillDetailList!!
                                for (daily in dailyList) {
                                    if (daily.id == dailyBillId && !deleted) {
                                        val bills = daily.userAccountBooks!!
                                        for (bill in bills) {
                                            if (bill.id != billId || deleted) {
                                                continue
                                            }
                                            // Only the income type name counts as income. Every
                                            // other type name is treated as expenditure, and the
                                            // amount is subtracted from both the day's figure and
                                            // the month total.
                                            if (billTypeName == "收入") {
                                                daily.incomeAmount = BigDecimal(daily.incomeAmount)
                                                    .subtract(BigDecimal(billAmount)).toString()
                                                homeBillBean.totalIncomeAmount = BigDecimal(homeBillBean.totalIncomeAmount)
                                                    .subtract(BigDecimal(billAmount)).toString()
                                            } else {
                                                daily.expenditureAmount = BigDecimal(daily.expenditureAmount)
                                                    .subtract(BigDecimal(billAmount)).toString()
                                                homeBillBean.totalExpenditureAmount = BigDecimal(homeBillBean.totalExpenditureAmount)
                                                    .subtract(BigDecimal(billAmount)).toString()
                                            }
                                            bills.remove(bill)
                                            deleted = true
                                            break
                                        }
                                        // Runs after the bill loop for the matching day. When that
                                        // day has no bills left, the day itself is removed, and
                                        // the break stops iterating dailyList right after the
                                        // change.
                                        if (bills.size == 0) {
                                            dailyList.remove(daily)
                                            break
                                        }
                                    }
                                }
                            }
                        }
                        BillDataStore.getInstance().setDataList("billInfoList", billInfoList)
                        fragment.animateFromTop = false
                        fragment.animateFromBottom = false
                        fragment.loadMonthBill()
                    }
                }
            }
        }

        /**
         * Adds a single delete item to the right-hand menu of every row, headers included. The
         * view type is not used, so a header swipe reaches the day-deletion branch of deleteBill.
         */
        private fun createSwipeMenu(
            fragment: MonthBillFragment,
            leftMenu: SwipeMenu,
            rightMenu: SwipeMenu,
            viewType: Int
        ) {
            val deleteItem = SwipeMenuItem(fragment.activity)
            deleteItem.setBackgroundColor(fragment.resources.getColor(R.color.swipe_delete_bg))
            deleteItem.text = "删除"
            deleteItem.setTextColor(fragment.resources.getColor(R.color.text_light))
            // 67 dp converted to pixels. At density 3.0 that is 67 × 3 + 0.5 = 201.5, which
            // truncates to 201.
            deleteItem.setWidth(fragment.dpToPx(67f))
            deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            rightMenu.addMenuItem(deleteItem)
        }
    }

    fun dpToPx(value: Float): Int {
        // Uses the system display density rather than this fragment's context. Adding 0.5 before
        // truncating rounds to the nearest pixel for positive values.
        return (value * ((Resources.getSystem().displayMetrics).density) + 0.5f).toInt()
    }
}
