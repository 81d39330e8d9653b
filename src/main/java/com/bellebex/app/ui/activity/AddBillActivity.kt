/*
 * Runs the screen that adds or edits one bill. The user picks income or expense, picks a category
 * radio button, types an amount on an on-screen keypad that allows one pending + or − operation,
 * picks a date and writes remarks. initView reads the Intent first: appendMode 2 fills in an
 * existing bill and hides the other tab, and any other value starts a new bill dated today. The
 * keypad handlers all read and rewrite the tv_amount text, which is the only store of the amount
 * and of the expression being typed. onPlusClick and onMinusClick evaluate a pending operation
 * through calculateResult and switch the finish key to "="; onFinishClick returns the fields in an
 * Intent and hands over to SaveBillAction. applyToBill adds the amount to a CookieHolder's month
 * totals and to its list of days.
 */
package com.bellebex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.lxzj.photo.eczjzsc.R
import com.ixsarex.qowjdjd.ajdnxnxd.bbsjdkee.BaseActivity
import com.ixsarex.qowjdjd.ajdnxnxd.sccdld.viedkld.CategoryRadioGroup
import com.ixsarex.qowjdjd.ajdnxnxd.sccdld.viedkld.RemarksEditText
import com.umeng.analytics.MobclickAgent
import app.common.ui.util.StatusBarHelper
import shared.common.core.util.LocalStore
import app.permission.ui.util.ViewUtils
import app.ui.bill.delete.bean.CookieHolder
import app.ui.bill.delete.bean.CookieHolder.DailyBillDetail as CategoryItem
import app.ui.bill.delete.bean.CookieHolder.DailyBillDetail.BillItem as BillRecord
import lib.ledger.app.core.shared.keyboard.KeyboardWatcher
import app.permission.ui.util.checkPermission
import app.permission.ui.util.requestPermission
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.math.BigDecimal
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * billType, billName, checkedRadioId and selectedDate are the shared state. The category listeners
 * and tab handlers write them, and onFinishClick and applyToBill read them. All of it is touched
 * from view callbacks, so it is read and written on the main thread.
 */
class AddBillActivity : BaseActivity() {

    // region ===== 常量 =====
    private val COOKIE = "isFirst"
    private val COOKIE_MONTH = "isFirst3"

    // endregion

    // region ===== 状态属性 =====

    /** 账单 id */
    private var billId: Long = 0L

    /** 日账单 id */
    private var dailyBillId: Long = 0L

    /** 账单名称，如"餐饮"、"交通" */
    private var billName: String? = null

    /** 当前选中的账单日期，格式 yyyy-MM-dd */
    private var selectedDate: String? = null

    /** 编辑模式下传入的账单日期 */
    private var billDate: String? = null

    /** 编辑模式下传入的月份 */
    private var chooseMonth: String? = null

    /** 账单类型：1=收入，2=支出，默认2 */
    private var billType: Int = 2

    /** 当前选中的 radio 按钮 id */
    private var checkedRadioId: Int = -1

    /** 屏幕高度，用于布局滚动 */
    private var screenHeight: Int = 0

    /**
     * 模式：1=新增，2=编辑
     * getExtra "isAppend"，默认1
     */
    private var appendMode: Int = 1

    /** 是否首次输入，用于数字键第一次输入时清空原值 */
    private var isFirstInput: Boolean = true


    // endregion

    // region ===== Activity 生命周期 =====

    override fun getLayoutId(): Int = R.layout.activity_add_bill

    /**
     * Order matters here: the expense-tab defaults and today's date are applied first, and edit
     * mode then overwrites them from the Intent. A new bill keeps the defaults, while an edited
     * one shows its stored values.
     */
    override fun initView(savedInstanceState: Bundle?) {

        // Both keys are written as true each time the screen opens, before any view setup.
        LocalStore.put(COOKIE, true)
        LocalStore.put(COOKIE_MONTH, true)

        // region --- 主题初始化 ---
        StatusBarHelper.setupTopBar(this, findViewById<RelativeLayout>(R.id.rl_title))
        // While the details panel is shown, an open soft keyboard hides ll_bottom and shows the
        // remarks cursor, and closing it restores both. While the panel is GONE, keyboard changes
        // are ignored, so ll_bottom keeps whatever visibility it had.
        KeyboardWatcher.addOnSoftInputChangedListener(
            this,
            true,
            object: KeyboardWatcher.OnSoftInputChangedListener{
                override fun onSoftInputChanged(b: Boolean) {

                    if (findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility == View.VISIBLE) {
                        if (b){
                            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
                            findViewById<RemarksEditText>(R.id.et_remarks).isCursorVisible = true
                        }else {
                            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                            findViewById<RemarksEditText>(R.id.et_remarks).isCursorVisible = false
                        }
                    }
                }
            })
        // endregion

        // region --- 屏幕尺寸 ---
        val metrics = DisplayMetrics()
        // screenHeight is the full display height in pixels. The category scrolls use half of it,
        // so a 1920 px display gives a 960 px scroll.
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getMetrics(metrics)
        screenHeight = metrics.heightPixels
        // endregion

        // region --- 默认显示支出 tab ---
        findViewById<View>(R.id.view_expend).visibility = View.VISIBLE
        findViewById<View>(R.id.view_income).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT_BOLD
        findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT
        findViewById<View>(R.id.mrg_expend).visibility = View.VISIBLE
        findViewById<View>(R.id.mrg_income).visibility = View.GONE
        // The details panel stays hidden until a category is chosen. Both category listeners and
        // the edit-mode branch make it visible.
        findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.GONE
        // endregion

        // region --- 日期初始化为今天 ---
        val calender = Calendar.getInstance()
        // tv_time and selectedDate get the same yyyy-MM-dd text, which is the form applyToBill
        // later splits on '-' and parses.
        val format = SimpleDateFormat("yyyy-MM-dd")
        findViewById<TextView>(R.id.tv_time).text = format.format(calender.time)
        selectedDate = format.format(calender.time)
        // endregion

        // region --- 读取 Intent 参数 ---
        appendMode = intent.getIntExtra("isAppend", 1)
        // Missing extras fall back to appendMode 1 (new bill) and to zero ids.
        billId = intent.getLongExtra("billId", 0L)
        val billDateId = intent.getLongExtra("billDateId", 0L)

        // Edit mode fills every field from the Intent. selectedDate is overwritten with billDate,
        // so a missing billDate extra leaves selectedDate null.
        if (appendMode == 2) {
            // 编辑模式：回填账单数据
            chooseMonth = intent.getStringExtra("chooseMonth")?.apply { setChooseMonth(this) }
            billName = intent.getStringExtra("billName")
            val billAmount = intent.getStringExtra("billAmount")
            // The stored amount is shown exactly as received. The first digit or dot press clears
            // it through the isFirstInput check in the key handlers.
            findViewById<TextView>(R.id.tv_amount).text = billAmount
            billDate = intent.getStringExtra("billDate")
            selectedDate = billDate
            findViewById<TextView>(R.id.tv_time).text = selectedDate

            findViewById<RemarksEditText>(R.id.et_remarks).setText(
                intent.getStringExtra("remarks")
            )

            // --- 恢复 tab 和选中状态 ---
            val billTypeName = intent.getStringExtra("billTypeName")
            dailyBillId = intent.getLongExtra("dailyBillId", 0L)

            // Kotlin's String?.equals returns false for null. Any billTypeName other than exactly
            // "支出", including a missing one, therefore takes the income branch and sets billType
            // 1.
            if (billTypeName.equals("支出")) {
                billType = 2
                // Hiding ll_income removes the income tab, so an edited expense cannot be switched
                // to income from this screen.
                findViewById<LinearLayout>(R.id.ll_income).visibility = View.GONE
                findViewById<View>(R.id.view_expend).visibility = View.GONE
                findViewById<View>(R.id.view_income).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT_BOLD
                findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT
                findViewById<View>(R.id.mrg_expend).visibility = View.VISIBLE
                findViewById<View>(R.id.mrg_income).visibility = View.GONE

                // rb_meal is the fallback: a billName that matches no case, or a null one, selects
                // the meal button.
                var expendReId = R.id.rb_meal
                when (billName) {
                    "亲友" -> { expendReId = R.id.rb_partner
                        // Some categories also scroll the ScrollView. scrollToBottom posts a full
                        // scroll down, while 数码, 旅行, 烟酒 and 社交 use a delayed scrollBy of half the
                        // screen height.
                        scrollToBottom() }
                    "书籍" -> { expendReId = R.id.rb_book;      scrollToBottom() }
                    "住房" -> { expendReId = R.id.rb_house }
                    "交通" -> expendReId = R.id.rb_traffic
                    "其他" -> { expendReId = R.id.rb_other2;    scrollToBottom() }
                    "办公" -> { expendReId = R.id.rb_other1; scrollToBottom() }
                    "医疗" -> { expendReId = R.id.rb_medical;   scrollToBottom() }
                    "娱乐" -> expendReId = R.id.rb_entertainment
                    "学习" -> { expendReId = R.id.rb_learning;  scrollToBottom() }
                    "孩子" -> expendReId = R.id.rb_children
                    "居家" -> expendReId = R.id.rb_home
                    "宠物" -> { expendReId = R.id.rb_pet;      scrollToBottom() }
                    "快递" -> { expendReId = R.id.rb_express;   scrollToBottom() }
                    "捐赠" -> { expendReId = R.id.rb_donate;    scrollToBottom() }
                    "数码" -> { expendReId = R.id.rb_device
                        // postDelayed waits 300 ms before scrolling. scrollBy is relative, so it
                        // moves from wherever the view is at that moment.
                        findViewById<ScrollView>(R.id.scroll)
                            .postDelayed({ scrollForDigital() }, 300) }
                    "日用" -> expendReId = R.id.rb_daily
                    "旅行" -> { expendReId = R.id.rb_traveling
                        findViewById<ScrollView>(R.id.scroll)
                            .postDelayed({ scrollForTravel() }, 300) }
                    "服饰" -> expendReId = R.id.rb_clothes
                    "水果" -> expendReId = R.id.rb_fruit
                    "汽车" -> { expendReId = R.id.rb_car;       scrollToBottom() }
                    "烟酒" -> { expendReId = R.id.rb_bet
                        findViewById<ScrollView>(R.id.scroll)
                            .postDelayed({ scrollForTobacco() }, 300) }
                    "社交" -> { expendReId = R.id.rb_social
                        findViewById<ScrollView>(R.id.scroll)
                            .postDelayed({ scrollForSocial() }, 300) }
                    "礼物" -> { expendReId = R.id.rb_gift;      scrollToBottom() }
                    "礼金" -> { expendReId = R.id.rb_redpacket; scrollToBottom() }
                    "维修" -> { expendReId = R.id.rb_repair;    scrollToBottom() }
                    "美容" -> expendReId = R.id.rb_cosmetic
                    "蔬菜" -> expendReId = R.id.rb_vegetable
                    "购物" -> expendReId = R.id.rb_shopping
                    "运动" -> expendReId = R.id.rb_sport
                    "通讯" -> expendReId = R.id.rb_phone
                    "长辈" -> expendReId = R.id.rb_aged
                    "零食" -> expendReId = R.id.rb_snack
                    "餐饮" -> expendReId = R.id.rb_meal
                }

                // The radio button, checkedRadioId and the group's own checked id are all set to
                // the same value, so the tab handlers later see one consistent selection.
                findViewById<RadioButton>(expendReId).isChecked = true
                checkedRadioId = expendReId
                findViewById<CategoryRadioGroup>(R.id.mrg_expend).setMCheckedId(expendReId)

            } else {
                billType = 1
                // This mirrors the expense branch: the expense tab is hidden, so an edited income
                // bill stays income.
                findViewById<LinearLayout>(R.id.ll_expend).visibility = View.GONE
                findViewById<View>(R.id.view_expend).visibility = View.INVISIBLE
                findViewById<View>(R.id.view_income).visibility = View.GONE
                findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT
                findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT_BOLD
                findViewById<View>(R.id.mrg_expend).visibility = View.GONE
                findViewById<View>(R.id.mrg_income).visibility = View.VISIBLE

                // rb_salary is the fallback. 礼金 maps to rb_reward here but to rb_redpacket in the
                // expense list, so the same name picks a different button depending on the bill
                // type.
                var incomeReId = R.id.rb_salary
                when (billName) {
                    "礼金" -> incomeReId = R.id.rb_reward
                    "兼职" -> incomeReId = R.id.rb_parttime
                    "理财" -> incomeReId = R.id.rb_finance
                    "其他" -> incomeReId = R.id.rb_other_income
                    "工资" -> incomeReId = R.id.rb_salary
                }

                findViewById<RadioButton>(incomeReId).isChecked = true
                checkedRadioId = incomeReId
                findViewById<CategoryRadioGroup>(R.id.mrg_income).setMCheckedId(incomeReId)
            }

            // Edit mode opens with the details panel already visible, because a category is
            // already selected.
            findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.VISIBLE
        }
        // endregion

    }
    // endregion

    // region ===== 数字键盘输入处理 =====

    /** 小数点按键 */

    fun appendDecimalPoint() {
        // Adds a dot only where the number being typed has none. "0" becomes "0.", and "12" with
        // no operator becomes "12.". After an operator the last segment decides: "12+" becomes
        // "12+0.", "12+3" becomes "12+3." and "1.5+3" becomes "1.5+3.". "1.5" and "1.5+3.2" stay
        // unchanged.
        val currentText = findViewById<TextView>(R.id.tv_amount).text.toString()
        if (currentText == "0") {
            findViewById<TextView>(R.id.tv_amount).text = "0."
        } else if (currentText.contains(".")) {
            // 已有小数点
            if (currentText.contains("+")){
                // Splitting on '+' and taking the last element targets the segment after the
                // operator. An empty last element means the operator was just typed, so a leading
                // 0 is added before the dot.
                val tempArr = currentText.split("+")
                if (!tempArr[tempArr.size-1].contains(".")) {
                    if (tempArr[tempArr.size-1] ==""){
                        findViewById<TextView>(R.id.tv_amount).text = "${currentText}0."
                    }else{
                        findViewById<TextView>(R.id.tv_amount).text = "${currentText}."
                    }
                }
            }else if (currentText.contains("-")){
                // With a leading sign and a dot, as in "-1.5", the split gives ["", "1.5"]. The
                // last segment already has a dot, so nothing changes.
                val tempArr = currentText.split("-")
                if (!tempArr[tempArr.size-1].contains(".")) {
                    if (tempArr[tempArr.size-1] ==""){
                        findViewById<TextView>(R.id.tv_amount).text = "${currentText}0."
                    }else{
                        findViewById<TextView>(R.id.tv_amount).text = "${currentText}."
                    }
                }
            }

        } else if (currentText.contains("+")) {
            val tempArr = currentText.split("+")
            if (!tempArr[tempArr.size-1].contains(".")) {
                if (tempArr[tempArr.size-1] ==""){
                    findViewById<TextView>(R.id.tv_amount).text = "${currentText}0."
                }else{
                    findViewById<TextView>(R.id.tv_amount).text = "${currentText}."
                }
            }

        }else if (currentText.contains("-")){
            // A signed whole number lands here too: "-5" splits into ["", "5"], and its last
            // segment gives "-5.".
            val tempArr = currentText.split("-")
            if (!tempArr[tempArr.size-1].contains(".")) {
                if (tempArr[tempArr.size-1] ==""){
                    findViewById<TextView>(R.id.tv_amount).text = "${currentText}0."
                }else{
                    findViewById<TextView>(R.id.tv_amount).text = "${currentText}."
                }
            }

        }else {
            // With no dot and no operator, the dot is appended to the whole number.
            findViewById<TextView>(R.id.tv_amount).text = "$currentText."
        }
    }

    // endregion

    // region ===== 工具方法 =====

    /**
     * 解析日期字符串，格式为空时使用 yyyy-MM-dd HH:mm:ss.SSS
     */
    fun parseDate(dateStr: String?, format: String?): Date? {
        // A null format falls back to the full timestamp pattern. A parse failure returns null
        // instead of throwing, so callers must handle null; applyToBill applies !! to the result.
        val pattern = format ?: "yyyy-MM-dd HH:mm:ss.SSS"
        return try {
            // A new SimpleDateFormat is built on every call. It is lenient by default, so
            // out-of-range fields roll over instead of failing.
            SimpleDateFormat(pattern).parse(dateStr)
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * 计算金额表达式的结果，保留两位小数
     */
    fun calculateResult() {
        // Evaluates one binary + or − in tv_amount and writes the result back with two decimals.
        // The text is split on the operator into a left and a right operand, and an empty right
        // operand counts as 0, so "10-" gives "10.00". Text with no operator leaves result at 0
        // and writes "0.00".
        val currentText = findViewById<TextView>(R.id.tv_amount).text.toString()
        var result:Double = 0.toDouble()
        val p1 = if (currentText.length > 0) {
            currentText.substring(0, 1)
        }else{
            ""
        }
        // Only the first character is tested for a sign. The rest of the text is then treated as
        // an unsigned expression, so "-5+3" gives -5 + 3, written as "-2.00".
        if (p1=="-"){
            val tempStr = currentText.substring(1, currentText.length)
            if (tempStr.contains("+")){
                val tempArr = tempStr.split("+")
                // The sign is put back by building BigDecimal("-" + left). An empty left operand
                // becomes -0.0.
                result = BigDecimal("-0.0").add(
                    if (tempArr[0]=="")
                        BigDecimal(
                            if (tempArr[0]== "")
                                "-0.0"
                            else
                                "-${tempArr[0]}"
                        )
                    else
                        BigDecimal(
                            "-${tempArr[0]}"
                        )).add(
                    BigDecimal("0.0").add(
                        if (tempArr[1]=="")
                            BigDecimal("0.0")
                        else
                            BigDecimal(tempArr[1])
                    )
                ).toDouble()
            }
            if (tempStr.contains("-")){
                val tempArr = tempStr.split("-")
                result = BigDecimal("-0.0").add(
                    if (tempArr[0]=="")
                        BigDecimal(
                            if (tempArr[0]== "")
                                "-0.0"
                            else
                                "-${tempArr[0]}")
                    else
                        BigDecimal(
                            "-${tempArr[0]}"
                        )).subtract(
                    BigDecimal(0.0).add(
                        if (tempArr[1]=="")
                            BigDecimal(0.0)
                        else
                            BigDecimal(tempArr[1])
                    )
                ).toDouble()
            }
        }else{
            // Without a leading sign, "12.5+3" splits into ["12.5", "3"] and yields 15.5, and
            // "8-2.25" yields 5.75.
            if (currentText.contains("+")){
                val tempArr = currentText.split("+")
                result = BigDecimal("0.0").add(
                    if (tempArr[0]=="")
                        BigDecimal("0.0")
                    else
                        BigDecimal(
                            tempArr[0]
                        )
                ).add(
                    BigDecimal("0.0").add(
                        if (tempArr[1]=="")
                            BigDecimal("0.0")
                        else
                            BigDecimal(tempArr[1])
                    )
                ).toDouble()
            }
            if (currentText.contains("-")){
                val tempArr = currentText.split("-")
                result = BigDecimal("0.0").add(
                    if (tempArr[0]=="")
                        BigDecimal("0.0")
                    else
                        BigDecimal(
                            tempArr[0]
                        )
                ).subtract(
                    BigDecimal(0.0).add(
                        if (tempArr[1]=="")
                            BigDecimal(0.0)
                        else
                            BigDecimal(tempArr[1])
                    )
                ).toDouble()
            }
        }
        // The sum is computed in BigDecimal but passed through a Double, and BigDecimal(Double)
        // keeps the exact binary value. For example, 0.1+0.2 becomes the double 0.3, whose exact
        // expansion lies just below 0.3, and HALF_UP at scale 2 still writes "0.30".
        findViewById<TextView>(R.id.tv_amount).text = BigDecimal(result).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
    }

    /** 判断日期是否早于 */
    fun isBeforeDate(nowDate: String, compareDate: String): Boolean {
        // Returns true only for a strictly earlier date; equal dates give false. Both strings must
        // be yyyy-MM-dd, and an unparsable one throws ParseException, which is not caught here.
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.parse(nowDate).before(format.parse(compareDate))
    }

    // endregion

    // region ===== 辅助 =====

    fun getAppendMode() = appendMode

    // endregion

    // region ===== 日期选择器 =====

    private fun showDatePicker() {
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance().apply { set(1900, 0, 1) }
        val endDate = Calendar.getInstance().apply { set(2100, 0, 1) }

        // On confirm, the chosen day is written to tv_time and, through setSelectedDate, to the
        // field, in the same yyyy-MM-dd form initView uses. An analytics event is then sent
        // through Umeng's MobclickAgent.
        val pvTime = TimePickerBuilder(this, object :OnTimeSelectListener{
            override fun onTimeSelect(date: Date, v: View) {

                val sdf = SimpleDateFormat("yyyy-MM-dd")
                findViewById<TextView>(R.id.tv_time).text = sdf.format(date)
                setSelectedDate(sdf.format(date))

                MobclickAgent.onEvent(this@AddBillActivity,"appendBillDate")

            }
        })
        // Only the year, month and day wheels are shown; the three false flags hide hour, minute
        // and second.
        pvTime.setType(booleanArrayOf(true, true, true, false, false, false))
        pvTime.setCancelText("取消")
        pvTime.setSubmitText("确定")
        pvTime.setSubmitTextSize(20)
        pvTime.setCancelTextSize(20)
        pvTime.setTitleText("选择日期")
        // Touching outside the picker does not dismiss it.
        pvTime.setOutSideCancelable(false)
        pvTime.setCyclic(false)
        pvTime.setSubmitColor(resources.getColor(R.color.text_light))
        pvTime.setCancelColor(resources.getColor(R.color.picker_bg))
        pvTime.setTitleBgColor(resources.getColor(R.color.picker_bg))
        pvTime.setBgColor(resources.getColor(R.color.picker_bg))
        pvTime.setTitleColor(resources.getColor(R.color.text_light))
        // The wheels open on today, not on the date currently in selectedDate.
        pvTime.setDate(Calendar.getInstance())
        // Selectable dates are bounded by startDate and endDate built above. Calendar months are
        // 0-based, so month 0 is January.
        pvTime.setRangeDate(startDate, endDate)
        pvTime.setLabel("年", "月", "日", "", "", "")
        pvTime.setDividerVisible(false)
        pvTime.setItemVisible(false)
        // A new picker is built from the builder and shown on every tap of tv_time.
        pvTime.build().apply {
            show()
        }
    }

    // endregion

    override fun setListeners() {
        // region --- 按钮事件绑定 ---
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { view ->
            onCancelClick(
                view
            )
        }
        // Tab switches go through onExpendClick and onIncomeClick, which reset the form in add
        // mode.
        findViewById<LinearLayout>(R.id.ll_expend).setOnClickListener { view ->
            onExpendClick(view)
        }
        findViewById<LinearLayout>(R.id.ll_income).setOnClickListener { view ->
            onIncomeClick(view)
        }
        // Expense category listener. It records the id, forces billType 2 and maps the button to
        // its category name. For example, tapping rb_bet sets billName "烟酒" and scrolls to y =
        // screenHeight / 2, which is 960 on a 1920 px screen.
        findViewById<CategoryRadioGroup>(R.id.mrg_expend).setOnCheckedChangeListener(object:CategoryRadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: CategoryRadioGroup, checkedId: Int) {
                MobclickAgent.onEvent(this@AddBillActivity,"expendType")

                setCheckedRadioId(checkedId)

                // billType is set on every choice, so it always matches the group the tap came
                // from.
                setBillType(2)

                when (checkedId) {
                    R.id.rb_meal -> {
                        setBillName("餐饮")
                    }
                    R.id.rb_cosmetic -> {
                        setBillName("美容")
                    }
                    R.id.rb_bet -> {
                        setBillName("烟酒")

                        // scrollTo is absolute, so repeated taps land on the same offset. The
                        // edit-mode restore uses the relative scrollBy instead.
                        findViewById<ScrollView>(R.id.scroll).apply {
                            scrollTo(
                                0,
                                (screenHeight / 2.0f).toInt()
                            )
                        }

                    }
                    R.id.rb_daily -> {
                        setBillName("日用")
                    }
                    R.id.rb_traveling -> {
                        setBillName("旅行")

                        findViewById<ScrollView>(R.id.scroll).apply {
                            scrollTo(
                                0,
                                (screenHeight / 2.0f).toInt()
                            )
                        }

                    }
                    R.id.rb_car -> {
                        setBillName("汽车")

                        findViewById<ScrollView>(R.id.scroll).apply {
                            scrollTo(
                                0,
                                (screenHeight / 2.0f).toInt()
                            )
                        }

                    }
                    R.id.rb_fruit -> {
                        setBillName("水果")
                    }
                    R.id.rb_learning -> {
                        setBillName("学习")

                        findViewById<ScrollView>(R.id.scroll).apply {
                            scrollTo(
                                0,
                                (screenHeight / 2.0f).toInt()
                            )
                        }

                    }
                    R.id.rb_vegetable -> {
                        setBillName("蔬菜")
                    }
                    R.id.rb_social -> {
                        setBillName("社交")

                        findViewById<ScrollView>(R.id.scroll).apply {
                            scrollTo(
                                0,
                                (screenHeight / 2.0f).toInt()
                            )
                        }

                    }
                    R.id.rb_phone -> {
                        setBillName("通讯")
                    }
                    R.id.rb_sport -> {
                        setBillName("运动")
                    }
                    R.id.rb_aged -> {
                        setBillName("长辈")
                    }
                    R.id.rb_snack -> {
                        setBillName("零食")
                    }
                    R.id.rb_book -> {
                        setBillName("书籍")

                        findViewById<ScrollView>(R.id.scroll).apply {
                            scrollTo(
                                0,
                                (screenHeight / 2.0f).toInt()
                            )
                        }

                    }
                    R.id.rb_house -> {
                        setBillName("住房")
                    }
                    R.id.rb_medical -> {
                        setBillName("医疗")

                        findViewById<ScrollView>(R.id.scroll).apply {
                            scrollTo(
                                0,
                                (screenHeight / 2.0f).toInt()
                            )
                        }

                    }
                    R.id.rb_redpacket -> {
                        setBillName("礼金")

                        // scrollToBottom posts fullScroll(FOCUS_DOWN), so the scroll runs on the
                        // main thread after this callback returns.
                        scrollToBottom()

                    }
                    R.id.rb_repair -> {
                        setBillName("维修")

                        scrollToBottom()

                    }
                    R.id.rb_gift -> {
                        setBillName("礼物")

                        scrollToBottom()

                    }
                    R.id.rb_donate -> {
                        setBillName("捐赠")

                        scrollToBottom()

                    }
                    R.id.rb_pet -> {
                        setBillName("宠物")

                        scrollToBottom()

                    }
                    R.id.rb_clothes -> {
                        setBillName("服饰")
                    }
                    R.id.rb_express -> {
                        setBillName("快递")

                        scrollToBottom()

                    }
                    R.id.rb_shopping -> {
                        setBillName("购物")
                    }
                    R.id.rb_home -> {
                        setBillName("居家")
                    }
                    R.id.rb_traffic -> {
                        setBillName("交通")
                    }
                    R.id.rb_children -> {
                        setBillName("孩子")
                    }
                    R.id.rb_partner -> {
                        setBillName("亲友")

                        scrollToBottom()

                    }
                    R.id.rb_entertainment -> {
                        setBillName("娱乐")
                    }
                    R.id.rb_device -> {
                        setBillName("数码")

                        findViewById<ScrollView>(R.id.scroll).apply {
                            scrollTo(
                                0,
                                (screenHeight / 2.0f).toInt()
                            )
                        }

                    }
                    R.id.rb_other1 -> {
                        setBillName("办公")

                        scrollToBottom()

                    }
                    R.id.rb_other2 -> {
                        setBillName("其他")

                        scrollToBottom()

                    }
                    else -> {
                        // An id that matches no case still opens the details panel below, with an
                        // empty bill name.
                        setBillName("")

                    }
                }

                // The details panel is shown after any expense category choice.
                findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.VISIBLE
            }
        })
        // Income category listener. It takes the same steps as the expense one, with billType 1
        // and five names, and does not scroll.
        findViewById<CategoryRadioGroup>(R.id.mrg_income).setOnCheckedChangeListener(object:CategoryRadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: CategoryRadioGroup, checkedId: Int) {
                // 统一处理所有收入类型的 RadioButton 点击事件
                MobclickAgent.onEvent(this@AddBillActivity,"incomeType")

                setCheckedRadioId(checkedId)

                setBillType(1)
                val name = when (checkedId) {
                    R.id.rb_salary -> "工资"         // 工资收入
                    R.id.rb_parttime -> "兼职"       // 兼职收入
                    R.id.rb_finance -> "理财"        // 理财收入
                    R.id.rb_reward -> "礼金"         // 礼金收入
                    R.id.rb_other_income -> "其他"   // 其他未分类收入
                    else -> ""                       // 未选择收入类型
                }

                setBillName(name)
                findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.VISIBLE
            }
        })
        // Tapping tv_time, through ViewUtils.bindClick, opens the date picker.
        ViewUtils.bindClick(findViewById<TextView>(R.id.tv_time), object : ViewUtils.OnClick {
            override fun onClick() {
                showDatePicker()
            }
        })
        // Each digit key 0–9 has its own handler; the handlers differ only in the digit they pass
        // to appendDigit.
        findViewById<TextView>(R.id.tv_0).setOnClickListener { view ->
            onKey0Click(
                view
            )
        }
        findViewById<TextView>(R.id.tv_1).setOnClickListener { view ->
            onKey1Click(
                view
            )
        }
        findViewById<TextView>(R.id.tv_2).setOnClickListener { view ->
            onKey2Click(
                view
            )
        }
        findViewById<TextView>(R.id.tv_3).setOnClickListener { view ->
            onKey3Click(
                view
            )
        }
        findViewById<TextView>(R.id.tv_4).setOnClickListener { view ->
            onKey4Click(
                view
            )
        }
        findViewById<TextView>(R.id.tv_5).setOnClickListener { view ->
            onKey5Click(
                view
            )
        }
        findViewById<TextView>(R.id.tv_6).setOnClickListener { view ->
            onKey6Click(
                view
            )
        }
        findViewById<TextView>(R.id.tv_7).setOnClickListener { view ->
            onKey7Click(
                view
            )
        }
        findViewById<TextView>(R.id.tv_8).setOnClickListener { view ->
            onKey8Click(
                view
            )
        }
        findViewById<TextView>(R.id.tv_9).setOnClickListener { view ->
            onKey9Click(
                view
            )
        }
        // The dot key goes through onDotClick, so edit mode can clear the stored amount first.
        findViewById<TextView>(R.id.tv_dot).setOnClickListener { view ->
            onDotClick(
                view
            )
        }
        findViewById<TextView>(R.id.tv_plus).setOnClickListener { view ->
            onPlusClick(
                view
            )
        }
        findViewById<TextView>(R.id.tv_minus).setOnClickListener { view ->
            onMinusClick(
                view
            )
        }
        // The finish key shows either "完成" or "=", and onFinishClick branches on that label.
        findViewById<TextView>(R.id.tv_finish).setOnClickListener { view ->
            onFinishClick(
                view
            )
        }
        // rl_clear deletes one character from the amount text.
        findViewById<RelativeLayout>(R.id.rl_clear).setOnClickListener { view ->
            onBackspaceClick(
                view
            )
        }
        // endregion
    }

    fun getBillIdValue(): Long {
        return this.billId
    }

    fun getDailyBillId(): Long {
        return this.dailyBillId
    }

    fun getBillName(): String? {
        return this.billName
    }

    fun getBillDate(): String? {
        return this.billDate
    }

    fun getSelectedDate(): String? {
        return this.selectedDate
    }

    fun getChooseMonth(): String? {
        return this.chooseMonth
    }

    fun getBillType(): Int {
        return this.billType
    }

    fun getScreenHeight(): Int {
        return this.screenHeight
    }

    /**
     * 将当前账单金额计入月账单数据，并写入对应日期的记录
     */
    fun applyToBill(bean: CookieHolder) {
        // The amount text must be a plain number here, because BigDecimal throws
        // NumberFormatException on text such as "12+3" or "12+". The month total is a string and
        // is replaced by the sum; for example, "100.5" plus "20.00" gives "120.50".
        if (billType == 1) {
            val res = (BigDecimal(bean.totalIncomeAmount).add(
                BigDecimal(
                    findViewById<TextView>(
                        R.id.tv_amount
                    ).text.toString()
                )
            )).toString()
            bean.totalIncomeAmount = res
        }else{
            val res = (BigDecimal(bean.totalExpenditureAmount).add(
                BigDecimal(
                    findViewById<TextView>(
                        R.id.tv_amount
                    ).text.toString()
                )
            )).toString()
            bean.totalExpenditureAmount = res
        }

        var dateStr = ""

        // selectedDate must be non-null and in yyyy-MM-dd form. The month and day keep their
        // leading zeros, so "…-03-05" gives the day key "03月05日", which is compared with each
        // day's billDate below.
        val strs = selectedDate!!.split("-")
        dateStr = "${strs[1]}月${strs[2]}日"

        // Parsing with yyyy-MM-dd returns null on failure, and the !! below then throws.
        val billDate = parseDate(selectedDate, "yyyy-MM-dd")

        val calendar = Calendar.getInstance()
        calendar.time = billDate

        // The weekday name is used only as weekFlag of a new day entry.
        var weekStr = getWeekdayName(billDate!!)

        // 查找同一天的记录，找到则追加账单
        var dailyList = if (bean.dailyBillDetailList == null) ArrayList<CategoryItem>() else bean.dailyBillDetailList
        var dayFound = false
        // The match uses the month-day text alone. The loop does not stop at a match, so every
        // entry with that key gets the amount and a new record.
        for (it in dailyList!!) {
            if (dateStr == it.billDate) {

                // The day's income or expense subtotal grows by the same amount as the month
                // total.
                if (billType == 1) {
                    it.incomeAmount = (BigDecimal(it.incomeAmount).add(
                        BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())
                    )).toString()
                }else{
                    it.expenditureAmount = (BigDecimal(it.expenditureAmount).add(
                        BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())
                    )).toString()
                }

                // A day whose record list is null gets a new one. The new record is added to it
                // and the list is stored back on the day.
                val firstDayData = if (it.userAccountBooks == null) ArrayList<BillRecord>() else it.userAccountBooks
                // 构建新的账单记录
                val newBill = BillRecord().apply {
                    remarks = findViewById<RemarksEditText>(R.id.et_remarks).text.toString()
                    billType = this@AddBillActivity.billType
                    billName = this@AddBillActivity.billName!!
                    // The id is one more than the largest id in its day, so it is never one still in use.
                    id = (firstDayData!!.maxOfOrNull { b -> b.id } ?: 0L) + 1
                    dailyBillId = it.id  // 关联到日记录
                    if (this@AddBillActivity.billType == 1) {
                        billTypeName = "收入"
                    } else {
                        billTypeName = "支出"
                    }
                    // The record keeps the full yyyy-MM-dd date, while the day entry keeps only
                    // the month-day text. The insertion loop below reads the record's date.
                    this.billDate = selectedDate!!
                    billAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
                }
                firstDayData!!.add(newBill)

                it.userAccountBooks = firstDayData
                bean.dailyBillDetailList = dailyList

                dayFound = true
            }
        }
        // No day matched, so a new day entry is built with this bill as its record and then placed
        // by date.
        if (!dayFound){
            var newModel = CategoryItem().apply {
                if (billType == 1) {
                    // The new day's subtotal starts from CategoryItem's own incomeAmount or
                    // expenditureAmount, which must parse as a number.
                    incomeAmount = (BigDecimal(incomeAmount).add(
                        BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())
                    )).toString()
                }else{
                    expenditureAmount = (BigDecimal(expenditureAmount).add(
                        BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())
                    )).toString()
                }
                // Inside apply, this is the new day entry, so billDate and weekFlag are set on it,
                // not on the activity.
                this.billDate = dateStr
                weekFlag = weekStr
                // The new day's id is one more than the largest day id in its month.
                id = (dailyList.maxOfOrNull { d -> d.id } ?: 0L) + 1
                val mylist = if (this.userAccountBooks == null) ArrayList<BillRecord>() else this.userAccountBooks
                var record = BillRecord()
                record!!.remarks = findViewById<RemarksEditText>(R.id.et_remarks).text.toString()
                record!!.billType = billType
                record!!.billName = billName!!
                if (billType ==1) {
                    record!!.billTypeName = "收入"
                }else{
                    record!!.billTypeName = "支出"
                }
                record!!.billDate = selectedDate!!
                // The record id is the size of its list plus one.
                record!!.id = (mylist!!.size + 1).toLong()
                // this.id is the new day's id, assigned just above, so the record's dailyBillId
                // equals it. Moving the id assignment after this line would link the record to the
                // day's old id value.
                record!!.dailyBillId = this.id
                record!!.billAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
                mylist!!.add(record)
                this.userAccountBooks = mylist
            }
            // Days are kept newest first. The loop counts days later than the selected date and
            // inserts before the first one that is not later. For example, with days holding
            // records for the 10th, 7th and 3rd and a bill for the 5th, insertIndex reaches 2 and
            // the new day goes between the 7th and the 3rd.
            if (dailyList.size > 0) {
                // 按日期找到插入位置，没有更早的日期时追加到末尾
                var insertIndex = 0
                var inserted = false
                for (item in dailyList!!) {

                    // Each existing day must hold at least one record with a non-null billDate,
                    // because its first record's date stands for the whole day.
                    if (isBeforeDate(selectedDate!!,item.userAccountBooks!![0].billDate!!)){
                        insertIndex += 1
                    }else{
                        dailyList!!.add(insertIndex,newModel)
                        inserted = true
                        // Breaking right after add ends the loop, so the list is never iterated
                        // again after being modified.
                        break
                    }
                }
                // Reached when every existing day is later than the selected date. insertIndex
                // then equals the list size, so the new day is appended at the end.
                if (!inserted) {
                    dailyList!!.add(insertIndex, newModel)
                }
            }else{
                dailyList!!.add(newModel)
            }

            // When bean had no list, this stores the new list that now holds the added day.
            bean.dailyBillDetailList = dailyList
        }
    }

    fun getWeekdayName(date: Date): String {
        val weekDays = arrayListOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")
        val calendar = Calendar.getInstance().apply {
            time = date
        }
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the list
        // starting at 星期日. A Monday gives 2 - 1 = 1, which is "星期一".
        var index = calendar.get(Calendar.DAY_OF_WEEK) - 1
        if (index < 0) {
            index = 0
        }
        return weekDays[index]
    }

    /**
     * 判断日期是否月份早于参考日期
     */
    fun isBeforeMonth(
        nowDate: String,
        compareDate: String
    ): Boolean {
        val format = SimpleDateFormat("yyyy-mm")
        return format.parse(nowDate).before(format.parse(compareDate))
    }

    /**
     * 设置选中的月份
     */
    fun setChooseMonth(startDate: String) {
        this.chooseMonth = startDate
    }

    fun setSelectedDate(date: String) {
        this.selectedDate = date
    }

    /**
     * Posts the scroll instead of running it at once, so it happens later on the main thread,
     * outside the current call.
     */
    fun scrollToBottom() {
        findViewById<ScrollView>(R.id.scroll).run { post { fullScroll(View.FOCUS_DOWN) } }
    }

    fun setBillType(billType:Int){
        this.billType = billType
    }

    fun setBillName(billName: String) {
        this.billName = billName
    }

    fun setCheckedRadioId(checkedId: Int) {
        this.checkedRadioId = checkedId
    }

    // region --- 收入点击 ---
    fun onIncomeClick(view: View) {
        // Sends an analytics event, then calls requestPermission with an empty callback. The tab
        // switch below does not depend on that callback.
        MobclickAgent.onEvent(this,"income")

        requestPermission { _, _ ->

        }

        // In add mode, switching to income resets the form: billType 1, no selected category,
        // empty remarks, amount "0", today's date and the details panel hidden. In edit mode only
        // the tab appearance below changes.
        if (appendMode != 2) {
            billType = 1
            // checkedRadioId is -1 until a category is chosen. Otherwise the previous button is
            // unchecked and both groups' checked ids are reset to -1.
            if (checkedRadioId != -1) {
                findViewById<RadioButton>(checkedRadioId).isChecked = false
                findViewById<CategoryRadioGroup>(R.id.mrg_income).setMCheckedId(-1)
                findViewById<CategoryRadioGroup>(R.id.mrg_expend).setMCheckedId(-1)
            }

            billName = ""

            findViewById<RemarksEditText>(R.id.et_remarks).setText("")
            findViewById<TextView>(R.id.tv_amount).text = "0"
            val calender = Calendar.getInstance()
            val format = SimpleDateFormat("yyyy-MM-dd")
            findViewById<TextView>(R.id.tv_time).text = format.format(calender.time)
            selectedDate = format.format(calender.time)


            findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.GONE
        }
        findViewById<View>(R.id.view_expend).visibility = View.INVISIBLE
        findViewById<View>(R.id.view_income).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT_BOLD
        findViewById<View>(R.id.mrg_expend).visibility = View.GONE
        findViewById<View>(R.id.mrg_income).visibility = View.VISIBLE
    }
    // endregion

    // region --- 支出点击 ---
    fun onExpendClick(view: View) {
        MobclickAgent.onEvent(this,"expend")

        requestPermission { _, _ ->

        }

        // Same reset as onIncomeClick, with billType 2. Here the previous button is unchecked only
        // when mrg_income's getMCheckedId() is not -1.
        if (appendMode != 2) {
            billType = 2
            if (findViewById<CategoryRadioGroup>(R.id.mrg_income).getMCheckedId()  != -1){
                findViewById<RadioButton>(checkedRadioId).isChecked = false
                findViewById<CategoryRadioGroup>(R.id.mrg_income).setMCheckedId(-1)
                findViewById<CategoryRadioGroup>(R.id.mrg_expend).setMCheckedId(-1)
            }

            findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.GONE

            billName = ""

            findViewById<RemarksEditText>(R.id.et_remarks).setText("")
            findViewById<TextView>(R.id.tv_amount).text = "0"
            val calender = Calendar.getInstance()
            val format = SimpleDateFormat("yyyy-MM-dd")
            findViewById<TextView>(R.id.tv_time).text = format.format(calender.time)
            selectedDate = format.format(calender.time)

        }
        findViewById<View>(R.id.view_expend).visibility = View.VISIBLE
        findViewById<View>(R.id.view_income).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT_BOLD
        findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT
        findViewById<View>(R.id.mrg_expend).visibility = View.VISIBLE
        findViewById<View>(R.id.mrg_income).visibility = View.GONE
    }
    // endregion

    // region --- 取消/返回 ---
    fun onCancelClick(view: View) {
        finish()
    }
    // endregion

    fun onBackspaceClick(view: View) {

        // Removes the last character. "0" stays "0", and a single remaining character becomes "0"
        // rather than empty text: "12+3" becomes "12+", and "7" becomes "0".
        var currentText = findViewById<TextView>(R.id.tv_amount).text.toString()
        if (currentText.length == 1 && currentText == "0") {
            findViewById<TextView>(R.id.tv_amount).text = "0"
        } else {
            val newText = currentText.substring(0, currentText.length - 1)
            if (newText.isEmpty()) {
                findViewById<TextView>(R.id.tv_amount).text = "0"
            } else {
                findViewById<TextView>(R.id.tv_amount).text = newText
            }
        }

        // The finish key returns to "完成" only when the text before the deletion held no + or -. A
        // leading sign counts as a '-' for this check.
        if (!currentText.contains("+") && !currentText.contains("-")) {
            findViewById<TextView>(R.id.tv_finish).text = "完成"
        }

        // Text longer than 19 characters gets 15sp, shorter text 18sp; appendDigit applies the
        // same rule.
        if (findViewById<TextView>(R.id.tv_amount).text.length>19){
            findViewById<TextView>(R.id.tv_amount).textSize = 15.0F
        }else{
            findViewById<TextView>(R.id.tv_amount).textSize = 18.0F
        }

    }

    fun onPlusClick(view: View) {

        var currentText = findViewById<TextView>(R.id.tv_amount).text.toString()
        // 末尾是否为减号
        val isMinusExist = currentText.substring(currentText.length-1, currentText.length) == "-"
        if (isMinusExist) {
            // 将末尾的减号替换为加号
            val lastIndex = currentText.length - 1
            currentText = currentText.substring(0, lastIndex) + "+"
            findViewById<TextView>(R.id.tv_amount).text = "$currentText"
        } else if (currentText.substring(currentText.length-1, currentText.length)!="+"){
            // 处理首位负号的特殊情况
            val isStartsWithMinus = if (currentText.length >= 1)
                currentText.substring(0, 1) == "-"
            else false

            // A leading '-' is a sign, not an operator, so it is skipped when checking for a
            // pending operation. "-5" becomes "-5+", while "12+3" is first evaluated to "15.00"
            // and then becomes "15.00+".
            if (isStartsWithMinus){
                val tempStr = currentText.substring(1, currentText.length)
                if (tempStr.contains("-") || currentText.contains("+")){
                    calculateResult()
                }
            }else{
                if (currentText.contains("-") || currentText.contains("+")){
                    calculateResult()
                }
            }

            // The text is read again because calculateResult may have rewritten it.
            currentText = findViewById<TextView>(R.id.tv_amount).text.toString()

            findViewById<TextView>(R.id.tv_amount).text = "$currentText+"
        }

        // Any operator press sets the finish key to "=", so the next finish press evaluates
        // instead of saving.
        findViewById<TextView>(R.id.tv_finish).text = "="

    }

    fun onMinusClick(view: View) {

        var currentText = findViewById<TextView>(R.id.tv_amount).text.toString()
        // 末尾是否为加号
        val isPlusExist = currentText.substring(currentText.length-1, currentText.length) == "+"
        if (isPlusExist) {
            // 将末尾的加号替换为减号
            val lastIndex = currentText.length - 1
            currentText = currentText.substring(0, lastIndex) + "-"
            findViewById<TextView>(R.id.tv_amount).text = "$currentText"
        } else if (currentText.substring(currentText.length-1, currentText.length)!="-"){
            // 处理首位负号的特殊情况
            val isStartsWithMinus = if (currentText.length >= 1)
                currentText.substring(0, 1) == "-"
            else false

            if (isStartsWithMinus){
                val tempStr = currentText.substring(1, currentText.length)
                if (tempStr.contains("-") || currentText.contains("+")){
                    calculateResult()
                }
            }else{
                if (currentText.contains("-") || currentText.contains("+")){
                    calculateResult()
                }
            }
            currentText = findViewById<TextView>(R.id.tv_amount).text.toString()

            findViewById<TextView>(R.id.tv_amount).text = "$currentText-"
        }

        findViewById<TextView>(R.id.tv_finish).text = "="

    }

    fun onFinishClick(view: View) {

        // All the work runs inside checkPermission's callback and only when granted is true.
        checkPermission { granted, _ ->
            if (granted) {
                // The label set by the operator keys picks the path: "完成" returns the bill, and
                // "=" only evaluates.
                if (findViewById<TextView>(R.id.tv_finish).text.toString() == "完成") {
                    // The extras use the same keys that initView reads in edit mode, except that
                    // billType is sent as an Int, while initView reads the type from the
                    // billTypeName string.
                    val data = Intent().apply {
                        putExtra("billAmount", findViewById<TextView>(R.id.tv_amount).text.toString())
                        putExtra("billName", billName)
                        putExtra("billType", billType)
                        putExtra("billDate", selectedDate)
                        putExtra("remarks", findViewById<RemarksEditText>(R.id.et_remarks).text.toString())
                        putExtra("isAppend", appendMode)
                        putExtra("billId", billId)
                        putExtra("dailyBillId", dailyBillId)
                    }
                    // setResult comes before SaveBillAction runs, since Android delivers only a
                    // result that was set before the activity finishes.
                    setResult(
                        Activity.RESULT_OK,
                        data
                    )
                    // SaveBillAction stores the bill and closes the screen, or refuses the amount.
                    SaveBillAction(this@AddBillActivity)()
                } else {
                    // SaveBillAction evaluates the expression and turns the key back to "完成".
                    SaveBillAction(this@AddBillActivity)()
                }
            }
        }
    }

    /**
     * 0-9 数字键：小数最多两位，每段长度小于 8 时才允许追加
     */

    fun appendDigit(number: String) {
        // Appends one digit to the number being typed, which is either the whole text or the
        // segment after the operator. A segment takes a digit only while it is shorter than 8
        // characters, or while it has fewer than 2 decimals once it holds a dot. Rejected digits
        // leave the text unchanged.
        var currentText = findViewById<TextView>(R.id.tv_amount).text.toString()

        // "0" counts as empty, so the first digit replaces it: "0" plus "5" gives "5", and "0"
        // plus "0" gives "0" again.
        if (currentText == "0"){currentText = ""}
        val isStartsWithMinus = if (currentText.length >= 1)
            currentText.substring(0, 1) == "-"
        else false

        // With a leading sign, the rest (tempStr) is handled like unsigned text, and the '-' is
        // put back when writing. For example, "-5+" plus "3" gives "-5+3".
        if (isStartsWithMinus) {
            val tempStr = currentText.substring(1, currentText.length)
            if (tempStr.contains("+")) {
                val tempArray = tempStr.split("+")
                // A segment holding a dot takes a digit only while it has fewer than 2 decimals.
                // "-5+1.2" plus "3" gives "-5+1.23", and later digits are dropped.
                if (tempArray[1].contains(".")) {
                    // 如果包含小数点，检查小数点后的位数
                    val decimalPart = tempArray[1].split(".")[1]
                    // 如果小数点后已有两位，不允许继续输入
                    if (decimalPart.length < 2) findViewById<TextView>(R.id.tv_amount).text =
                        "-$tempStr$number"
                } else {

                    // 如果不包含小数点，允许继续输入
                    if (tempArray[1].length >= 1){

                        val firstChar = tempArray[1].substring(0, 1)

                        // For a segment starting with 0, a non-zero digit replaces the last
                        // character and another 0 is ignored, so "-5+0" plus "7" gives "-5+7".
                        if (firstChar == "0") {
                            // 首位为0时，用新数字替换该0
                            if (number != "0" && tempArray[1].length < 8) {
                                currentText =
                                    tempStr.substring(0, tempStr.length - 1) + "${number}"
                                findViewById<TextView>(R.id.tv_amount).text = "-$currentText"
                            }
                        } else
                            // 正常输入
                            if (tempArray[1].length < 8) findViewById<TextView>(R.id.tv_amount).text =
                                "-$tempStr$number"
                    }else{
                        // An empty segment, right after an operator, takes the digit directly.
                        if (tempArray[1].length < 8) findViewById<TextView>(R.id.tv_amount).text =
                            "-$tempStr$number"
                    }



                }
            } else if (tempStr.contains("-")) {
                val tempArray = tempStr.split("-")
                if (tempArray[1].contains(".")) {
                    // 如果包含小数点，检查小数点后的位数
                    val decimalPart = tempArray[1].split(".")[1]
                    // 如果小数点后已有两位，不允许继续输入
                    if (decimalPart.length < 2) findViewById<TextView>(R.id.tv_amount).text =
                        "-$tempStr$number"
                } else {

                    // 如果不包含小数点，允许继续输入
                    if (tempArray[1].length >= 1){

                        val firstChar = tempArray[1].substring(0, 1)

                        if (firstChar == "0") {
                            // 首位为0时，用新数字替换该0
                            if (number != "0" && tempArray[1].length < 8) {
                                currentText =
                                    tempStr.substring(0, tempStr.length - 1) + "${number}"
                                findViewById<TextView>(R.id.tv_amount).text = "-$currentText"
                            }
                        } else
                        // 正常输入
                            if (tempArray[1].length < 8) findViewById<TextView>(R.id.tv_amount).text =
                                "-$tempStr$number"
                    }else{
                        if (tempArray[1].length < 8) findViewById<TextView>(R.id.tv_amount).text =
                            "-$tempStr$number"
                    }



                }
            } else {
                // A signed number with no operator: "-5.2" plus "5" gives "-5.25". Without a dot,
                // the length limit applies to tempStr.
                if (tempStr.contains(".")) {
                    // 如果包含小数点，检查小数点后的位数
                    val decimalPart = tempStr.split(".")[1]
                    // 如果小数点后已有两位，不允许继续输入
                    if (decimalPart.length < 2) findViewById<TextView>(R.id.tv_amount).text =
                        "-$tempStr$number"

                } else {
                    if (tempStr.length < 8) findViewById<TextView>(R.id.tv_amount).text =
                        "-$tempStr$number"
                }
            }
        } else if (currentText.contains(".")) {
            // 已有小数点，检查小数点后的位数
            if (currentText.contains("+")){
                // Unsigned text with a dot and an operator: the segment after the operator
                // decides, as in the signed case. For example, "1.5+" plus "2" gives "1.5+2".
                val tempArray = currentText.split("+")
                if (tempArray[1].contains(".")) {
                    // 如果包含小数点，检查小数点后的位数
                    val decimalPart = tempArray[1].split(".")[1]
                    // 如果小数点后已有两位，不允许继续输入
                    if (decimalPart.length < 2) findViewById<TextView>(R.id.tv_amount).text =
                        "${currentText}${number}"

                } else {
                    // 如果不包含小数点，允许继续输入

                    if (tempArray[1].length >= 1){

                        val firstChar = tempArray[1].substring(0, 1)

                        if (firstChar == "0") {
                            // 首位为0时，用新数字替换该0
                            if (number != "0" && tempArray[1].length < 8) {
                                currentText =
                                    currentText.substring(0, currentText.length - 1) + "${number}"
                                findViewById<TextView>(R.id.tv_amount).text = currentText
                            }
                        } else
                        // 正常输入
                            if (tempArray[1].length < 8) findViewById<TextView>(R.id.tv_amount).text =
                                "${currentText}${number}"
                    }else{
                        if (tempArray[1].length < 8) findViewById<TextView>(R.id.tv_amount).text =
                            "${currentText}${number}"
                    }


                }
            }else if (currentText.contains("-")){
                val tempArray = currentText.split("-")
                if (tempArray[1].contains(".")) {
                    // 如果包含小数点，检查小数点后的位数
                    val decimalPart = tempArray[1].split(".")[1]
                    // 如果小数点后已有两位，不允许继续输入
                    if (decimalPart.length < 2) findViewById<TextView>(R.id.tv_amount).text =
                        "${currentText}${number}"

                } else {
                    // 如果不包含小数点，允许继续输入

                    if (tempArray[1].length >= 1){

                        val firstChar = tempArray[1].substring(0, 1)

                        if (firstChar == "0") {
                            // 首位为0时，用新数字替换该0
                            if (number != "0" && tempArray[1].length < 8) {
                                currentText =
                                    currentText.substring(0, currentText.length - 1) + "${number}"
                                findViewById<TextView>(R.id.tv_amount).text = currentText
                            }
                        } else
                        // 正常输入
                            if (tempArray[1].length < 8) findViewById<TextView>(R.id.tv_amount).text =
                                "${currentText}${number}"
                    }else{
                        if (tempArray[1].length < 8) findViewById<TextView>(R.id.tv_amount).text =
                            "${currentText}${number}"
                    }


                }
            }else{
                // Plain decimal number: "12.3" plus "4" gives "12.34", and "12.34" plus "5" is
                // dropped.
                val decimalPart = currentText.split(".")[1]
                // 如果小数点后已有两位，不允许继续输入
                if (decimalPart.length < 2) findViewById<TextView>(R.id.tv_amount).text =
                    "${currentText}${number}"
            }

        } else if(currentText.contains("+")){
            // With no dot anywhere, only the integer rules apply to the segment after '+'. "12+"
            // plus "0" gives "12+0", and "12+0" plus "8" then gives "12+8".
            val tempArray = currentText.split("+")
            if (tempArray[1].length >= 1){

                val firstChar = tempArray[1].substring(0, 1)

                if (firstChar == "0") {
                    // 首位为0时，用新数字替换该0
                    if (number != "0" && tempArray[1].length < 8) {
                        currentText =
                            currentText.substring(0, currentText.length - 1) + "${number}"
                        findViewById<TextView>(R.id.tv_amount).text = currentText
                    }
                } else
                    // 正常输入
                    if (tempArray[1].length < 8) findViewById<TextView>(R.id.tv_amount).text =
                        "${currentText}${number}"
            }else{
                if (tempArray[1].length < 8) findViewById<TextView>(R.id.tv_amount).text =
                    "${currentText}${number}"
            }
        } else if(currentText.contains("-")){
            // The '-' case follows the same rules. Signed text never reaches here, because it took
            // the first branch.
            val tempArray = currentText.split("-")
            if (tempArray[1].length >= 1){

                val firstChar = tempArray[1].substring(0, 1)

                if (firstChar == "0") {
                    // 首位为0时，用新数字替换该0
                    if (number != "0" && tempArray[1].length < 8) {
                        currentText =
                            currentText.substring(0, currentText.length - 1) + "${number}"
                        findViewById<TextView>(R.id.tv_amount).text = currentText
                    }
                } else
                    // 正常输入
                    if (tempArray[1].length < 8) findViewById<TextView>(R.id.tv_amount).text =
                        "${currentText}${number}"
            }else{
                if (tempArray[1].length < 8) findViewById<TextView>(R.id.tv_amount).text =
                    "${currentText}${number}"
            }
        }
        else {
            // 总长度小于8位时才追加
            if (currentText .length < 8) {
                // 不包含小数点，作为整数部分输入
                findViewById<TextView>(R.id.tv_amount).text = "${currentText}${number}"
            }
        }
        if (findViewById<TextView>(R.id.tv_amount).text.length>19){
            findViewById<TextView>(R.id.tv_amount).textSize = 15.0F
        }else{
            findViewById<TextView>(R.id.tv_amount).textSize = 18.0F
        }
    }

    fun onKey0Click(view: View) {
        // In edit mode, the first digit or dot press clears the stored amount, so typing replaces
        // the old value instead of extending it. isFirstInput is shared by all digit keys and the
        // dot key and stays false afterwards. In add mode the digit is simply appended.
        if (appendMode == 2) {
            if (isFirstInput) {
                isFirstInput = false
                // Clearing to empty text lets appendDigit take its plain-number path, so "" plus
                // "0" gives "0".
                findViewById<TextView>(R.id.tv_amount).text = ""
                appendDigit("0")
            } else appendDigit("0")
        } else appendDigit("0")
    }

    fun onKey1Click(view: View) {
        if (appendMode == 2) {
            if (isFirstInput) {
                isFirstInput = false
                findViewById<TextView>(R.id.tv_amount).text = ""
                appendDigit("1")
            } else appendDigit("1")
        } else appendDigit("1")
    }

    fun onKey2Click(view: View) {
        if (appendMode == 2) {
            if (isFirstInput) {
                isFirstInput = false
                findViewById<TextView>(R.id.tv_amount).text = ""
                appendDigit("2")
            } else appendDigit("2")
        } else appendDigit("2")
    }

    fun onKey3Click(view: View) {
        if (appendMode == 2) {
            if (isFirstInput) {
                isFirstInput = false
                findViewById<TextView>(R.id.tv_amount).text = ""
                appendDigit("3")
            } else appendDigit("3")
        } else appendDigit("3")
    }

    fun onKey4Click(view: View) {
        if (appendMode == 2) {
            if (isFirstInput) {
                isFirstInput = false
                findViewById<TextView>(R.id.tv_amount).text = ""
                appendDigit("4")
            } else appendDigit("4")
        } else appendDigit("4")
    }

    fun onKey5Click(view: View) {
        if (appendMode == 2) {
            if (isFirstInput) {
                isFirstInput = false
                findViewById<TextView>(R.id.tv_amount).text = ""
                appendDigit("5")
            } else appendDigit("5")
        } else appendDigit("5")
    }

    fun onKey6Click(view: View) {
        if (appendMode == 2) {
            if (isFirstInput) {
                isFirstInput = false
                findViewById<TextView>(R.id.tv_amount).text = ""
                appendDigit("6")
            } else appendDigit("6")
        } else appendDigit("6")
    }

    fun onKey7Click(view: View) {
        if (appendMode == 2) {
            if (isFirstInput) {
                isFirstInput = false
                findViewById<TextView>(R.id.tv_amount).text = ""
                appendDigit("7")
            } else appendDigit("7")
        } else appendDigit("7")
    }

    fun onKey8Click(view: View) {
        if (appendMode == 2) {
            if (isFirstInput) {
                isFirstInput = false
                findViewById<TextView>(R.id.tv_amount).text = ""
                appendDigit("8")
            } else appendDigit("8")
        } else appendDigit("8")
    }

    fun onKey9Click(view: View) {
        if (appendMode == 2) {
            if (isFirstInput) {
                isFirstInput = false
                findViewById<TextView>(R.id.tv_amount).text = ""
                appendDigit("9")
            } else appendDigit("9")
        } else appendDigit("9")
    }

    fun onDotClick(view: View) {

        if (appendMode == 2) {
            if (isFirstInput) {
                isFirstInput = false
                // The dot key resets to "0" instead of empty text, so appendDecimalPoint turns it
                // into "0.".
                findViewById<TextView>(R.id.tv_amount).text = "0"
                appendDecimalPoint()
            } else appendDecimalPoint()
        } else appendDecimalPoint()
    }

    /**
     * Scrolls by half the screen height from the current offset. initView posts it 300 ms after
     * restoring the 数码 category, and scrollForSocial, scrollForTobacco and scrollForTravel do the
     * same for their categories.
     */
    fun scrollForDigital(){
        findViewById<ScrollView>(R.id.scroll).apply {
            scrollBy(0,(screenHeight/2.0f).toInt())
        }
    }
    fun scrollForSocial(){
        findViewById<ScrollView>(R.id.scroll).apply {
            scrollBy(0,(screenHeight/2.0f).toInt())
        }
    }
    fun scrollForTobacco(){
        findViewById<ScrollView>(R.id.scroll).apply {
            scrollBy(0,(screenHeight/2.0f).toInt())
        }
    }
    fun scrollForTravel(){
        findViewById<ScrollView>(R.id.scroll).apply {
            scrollBy(0,(screenHeight/2.0f).toInt())
        }
    }

}
