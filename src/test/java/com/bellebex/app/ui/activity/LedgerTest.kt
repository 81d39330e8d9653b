/*
 * Drives the bill ledger end to end in Robolectric, using a MonthBillFragment hosted in a bare
 * FragmentActivity, plus the AddBillActivity and BillDetailActivity screens started from it. The
 * helpers chain these steps. started() builds whatever screen the last startActivityForResult
 * asked for, keys() and pick() stand in for the keypad and the date picker, and back() delivers a
 * finished screen's result to its starter. rows() flattens the rendered list into strings for
 * comparison. Bills saved earlier in a test stay saved, so each later row index and total depends
 * on the exact order of earlier adds and deletes.
 */
package com.bellebex.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Transformation
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lxzj.photo.eczjzsc.R
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LedgerTest {
    /**
     * The controller is kept so a test can pause and resume the host, which reruns the fragment's
     * resume-time checks such as whether the guide is shown.
     */
    private lateinit var hostController: ActivityController<FragmentActivity>
    private lateinit var host: FragmentActivity
    private lateinit var month: MonthBillFragment

    @Before
    fun openMonthView() {
        // Grants both storage permissions up front, so any permission check in the screens under
        // test sees them as already granted.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        hostController = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        host = hostController.get()
        month = MonthBillFragment()
        // commitNow attaches the fragment synchronously, and idle() then runs whatever it posted
        // to the main looper before any assertion reads its views.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, month).commitNow()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Searches only inside the fragment's root view, and requireView() throws if the fragment has
     * no view yet.
     */
    private fun <T : View> v(id: Int): T = month.requireView().findViewById(id)

    private fun text(id: Int) = v<TextView>(id).text.toString()

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /** Starts the screen the last startActivityForResult asked for. */
    private fun <T : Activity> started(from: Activity, type: Class<T>): Pair<Intent, T> {
        // Fails early if the last result request targeted another class. The screen is then
        // created from that same intent, so it sees the extras its starter put in.
        val intent = shadowOf(from).nextStartedActivityForResult.intent
        assertEquals(type.name, intent.component!!.className)
        return intent to Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private fun back(to: Activity, request: Intent, screen: Activity) {
        // A result is only delivered once the screen has finished. receiveResult calls the
        // starter's onActivityResult with the code and data the screen set, and idle() runs
        // whatever that posts.
        assertTrue(screen.isFinishing)
        shadowOf(to).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        idle()
    }

    /** Taps keypad keys; '=' is the finish key, '<' the backspace. */
    private fun keys(screen: Activity, keys: String) = keys.forEach {
        // Digits resolve to tv_0 through tv_9 by reflection on R.id. Any character not listed here
        // and not a digit fails with NoSuchFieldException.
        val id = when (it) {
            '.' -> R.id.tv_dot; '+' -> R.id.tv_plus; '-' -> R.id.tv_minus; '=' -> R.id.tv_finish; '<' -> R.id.rl_clear
            else -> R.id::class.java.getField("tv_$it").getInt(null)
        }
        screen.findViewById<View>(id).performClick()
    }

    /** Sets the open picker's columns (year, month, day) and submits. */
    private fun pick(vararg values: Int) {
        // The picker is taken to be the most recently shown dialog, and its columns and submit
        // button are found by view tag, not by id.
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        // zip stops at the shorter list, so passing only a year and month (as showMonth does)
        // leaves the day column at its current value.
        listOf("year", "month", "day").zip(values.toList()).forEach { (tag, value) ->
            root.findViewWithTag<NumberPicker>(tag).value = value
        }
        root.findViewWithTag<View>("submit").performClick()
        idle()
    }

    private fun showMonth(y: Int, m: Int) {
        // Moves the simulated clock a second forward, so this tap comes at least a second after
        // the previous simulated tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        v<View>(R.id.ll_month_choose).performClick()
        pick(y, m)
    }

    /** Adds a bill through the add screen: tab, category, date, remarks, then the keys. */
    private fun addBill(category: Int, keys: String, date: IntArray? = null, income: Boolean = false, remarks: String = "") {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        v<View>(R.id.iv_append_bill).performClick()
        // The add screen is started for a result by the host, so back() returns its result to the
        // host, whose month list and totals then reflect the new bill.
        val (request, add) = started(host, AddBillActivity::class.java)
        if (income) add.findViewById<View>(R.id.ll_income).performClick()
        add.findViewById<View>(category).performClick()
        if (date != null) {
            add.findViewById<View>(R.id.tv_time).performClick()
            pick(*date)
        }
        // Remarks are filled before the keys, because in every use here the keys end with '=' and
        // that finish key saves the bill when no operator is pending.
        add.findViewById<EditText>(R.id.et_remarks).setText(remarks)
        keys(add, keys)
        back(host, request, add)
    }

    /**
     * Nothing else lays out the list in a test, so it is measured and laid out here. The fixed
     * 1080 by 4000 px area decides which rows become child views, and rows() reads only those.
     */
    private fun list() = v<SwipeRecyclerView>(R.id.rv_month_bill).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    /** The month list's rows: "date|week|income|expend" for days, "name|remarks|amount" for bills. */
    private fun rows(): List<String> {
        val rv = list()
        // mapNotNull drops the ids a row lacks, so a day header yields four fields and a bill row
        // three. An empty remarks field still counts, giving entries such as "工资||+3".
        return (0 until rv.childCount).map { i ->
            listOf(R.id.tv_day_date, R.id.tv_day_week, R.id.tv_day_income, R.id.tv_day_expend, R.id.tv_bill_name, R.id.tv_bill_remarks, R.id.tv_bill_amount)
                .mapNotNull { rv.getChildAt(i).findViewById<TextView>(it)?.text?.toString() }.joinToString("|")
        }
    }

    /**
     * Weekday name in the Chinese locale for a yyyy-MM-dd date, as the day header shows it; the
     * parse uses the default locale and time zone.
     */
    private fun week(date: String) = SimpleDateFormat("EEEE", Locale.CHINA).format(SimpleDateFormat("yyyy-MM-dd").parse(date)!!)

    /** Drags the list down (dy > 0) or up, lets go, and lets the month slide in. */
    private fun pull(dy: Int) {
        val layout = v<View>(R.id.refresh)
        val t = SystemClock.uptimeMillis()
        // One down event, twenty moves that spread dy evenly over 200 ms, then an up event at the
        // full offset. For example, dy = 900 moves 45 px per step.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500f, 800f, 0))
        for (i in 1..20) layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 500f, 800f + dy * i / 20f, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 500f, 800f + dy, 0))
        // Three simulated seconds let the refresh finish and the next month load before the
        // slide-in is ended below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // No frames are drawn here: end the slide-in as a later frame would.
        v<View>(R.id.rv_month_bill).animation?.getTransformation(SystemClock.uptimeMillis() + 1000, Transformation())
    }

    /** Swipes a row open and taps its "删除" menu item. */
    private fun swipeDelete(position: Int) {
        // list() lays the rows out first, so the row at this position exists as a child.
        val rv = list()
        // Opening the menu is animated, and a second of idle time lets its scroller run to the
        // end.
        rv.smoothOpenRightMenu(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val row = rv.getChildAt(position)
        // computeScroll moves the row to the scroller's final position, which a drawn frame would
        // otherwise do.
        row.computeScroll()
        // Walks the row's view tree depth first for the TextView that reads "删除". The click then
        // goes to that text's parent, the view that holds the menu item.
        fun find(view: View): View? = if (view is TextView && view.text == "删除") view
            else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        (find(row)!!.parent as View).performClick()
        idle()
    }

    /**
     * The click goes to the parent of the bill name, the row's container. Position 0 is always a
     * day header, so a day's first bill is at 1.
     */
    private fun tapRow(position: Int) = (list().getChildAt(position).findViewById<View>(R.id.tv_bill_name).parent as View).performClick()

    @Test
    fun monthViewShowsDaysSwitchesMonthsAndGuidesOnce() {
        // The guide is looked up under fl_bill again after the tap and a pause/resume, and it must
        // be gone.
        val guide = v<ViewGroup>(R.id.fl_bill).findViewById<View>(R.id.ll_bill_guide)
        guide.performClick()
        hostController.pause().resume()
        assertNull(v<ViewGroup>(R.id.fl_bill).findViewById<View>(R.id.ll_bill_guide))

        // Bills fall in January, in March (one expense and one income) and in May. March therefore
        // has a month with bills on each side, while February and April have none.
        addBill(R.id.rb_meal, "5=", intArrayOf(2024, 1, 10))
        addBill(R.id.rb_meal, "7=", intArrayOf(2024, 3, 10), remarks = "面")
        addBill(R.id.rb_salary, "3=", intArrayOf(2024, 3, 10), income = true)
        addBill(R.id.rb_meal, "9=", intArrayOf(2024, 5, 10))
        showMonth(2024, 3)
        assertEquals("2024" to "03", text(R.id.tv_year) to text(R.id.tv_month))
        assertEquals("3" to "7", text(R.id.tv_income) to text(R.id.tv_expend))
        // The March day header sums income 3 and expense 7, and each bill shows its sign: '-' for
        // an expense and '+' for income.
        assertEquals(listOf("03月10日|${week("2024-03-10")}|3|7", "餐饮|面|-7", "工资||+3"), rows())

        // Pulling down moves to the next month that has bills (March to May, past the empty
        // April), and pulling up moves to the previous one. At January, with nothing earlier,
        // another pull up stays put.
        pull(900)
        assertEquals("05" to "9", text(R.id.tv_month) to text(R.id.tv_expend))
        pull(-900)
        assertEquals("03" to "7", text(R.id.tv_month) to text(R.id.tv_expend))
        pull(-900)
        assertEquals("01" to "5", text(R.id.tv_month) to text(R.id.tv_expend))
        pull(-900)
        assertEquals("01", text(R.id.tv_month))

        showMonth(2024, 2)
        assertEquals(View.VISIBLE, v<View>(R.id.ll_month_no_bill).visibility)
        assertEquals(View.GONE, v<View>(R.id.rv_month_bill).visibility)
        assertEquals("0" to "0", text(R.id.tv_income) to text(R.id.tv_expend))
    }

    @Test
    fun addedExpenseShowsInMonthAndDay() {
        assertEquals(View.VISIBLE, v<View>(R.id.ll_month_no_bill).visibility)
        // Uses the real current year and month, because the month view opens on the current month
        // and the new bill must appear there without switching.
        val (y, m) = SimpleDateFormat("yyyy-MM").format(Date()).split("-").map { it.toInt() }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        v<View>(R.id.iv_append_bill).performClick()
        val (request, add) = started(host, AddBillActivity::class.java)
        // The info area stays hidden until a category is chosen. Tapping rb_meal after rb_snack
        // checks that the categories act as one radio group.
        assertEquals(View.GONE, add.findViewById<View>(R.id.ll_append_bill_info).visibility)
        add.findViewById<View>(R.id.rb_snack).performClick()
        add.findViewById<View>(R.id.rb_meal).performClick()
        assertFalse(add.findViewById<RadioButton>(R.id.rb_snack).isChecked)
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.ll_append_bill_info).visibility)
        add.findViewById<View>(R.id.tv_time).performClick()
        pick(y, m, 1)
        add.findViewById<EditText>(R.id.et_remarks).setText("午饭")
        // The first '=' only evaluates 12.5+7.5. The separate '=' below is the key that saves the
        // bill and finishes the screen.
        keys(add, "12.5+7.5=")
        assertEquals("20.00" to "完成", text(add, R.id.tv_amount) to text(add, R.id.tv_finish))
        keys(add, "=")
        back(host, request, add)
        assertEquals("0" to "20.00", text(R.id.tv_income) to text(R.id.tv_expend))
        val day = "%d-%02d-01".format(y, m)
        assertEquals(listOf("%02d月01日|${week(day)}|0|20.00".format(m), "餐饮|午饭|-20.00"), rows())
    }

    @Test
    fun incomeCountsInTheMonthsIncome() {
        // No date is picked, so the bill keeps the add screen's default date. The totals show that
        // this date falls in the month the view shows at start.
        addBill(R.id.rb_parttime, "100=", income = true)
        assertEquals("100" to "0", text(R.id.tv_income) to text(R.id.tv_expend))
    }

    @Test
    fun detailShowsEditsInPlaceAndDeletes() {
        // Detail and edit are each started for a result, so results pass back one level at a time:
        // edit to detail, then detail to host.
        addBill(R.id.rb_traffic, "8=", intArrayOf(2024, 3, 10), remarks = "bus")
        showMonth(2024, 3)
        tapRow(1)
        val (detailRequest, detail) = started(host, BillDetailActivity::class.java)
        assertEquals(listOf("交通", "支出", "8", "2024-03-10", "bus"),
            listOf(R.id.tv_detail_name, R.id.tv_detail_type, R.id.tv_detail_amount, R.id.tv_detail_date, R.id.tv_detail_remarks).map { text(detail, it) })

        detail.findViewById<View>(R.id.tv_detail_edit).performClick()
        val (editRequest, edit) = started(detail, AddBillActivity::class.java)
        // The edit launch carries isAppend = 2, and the add screen opens with the bill's category
        // checked and its amount shown.
        assertEquals(2, edit.intent.getIntExtra("isAppend", 0))
        assertTrue(edit.findViewById<RadioButton>(R.id.rb_traffic).isChecked)
        assertEquals("8", text(edit, R.id.tv_amount))
        // Typing replaces the prefilled amount instead of appending to it: '12' after the shown 8
        // gives 12, not 812.
        keys(edit, "12=")
        back(detail, editRequest, edit)
        assertEquals("12", text(detail, R.id.tv_detail_amount))

        detail.findViewById<View>(R.id.tv_detail_delete).performClick()
        // Delete asks for confirmation first. Tapping tv_delete in that dialog removes the bill
        // and finishes the detail with a result for the host.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_delete).performClick()
        back(host, detailRequest, detail)
        assertEquals("0" to "0", text(R.id.tv_income) to text(R.id.tv_expend))
        assertEquals(View.VISIBLE, v<View>(R.id.ll_month_no_bill).visibility)
    }

    @Test
    fun editThatChangesTheDateMovesTheBillToItsMonth() {
        addBill(R.id.rb_meal, "6=", intArrayOf(2024, 3, 10))
        addBill(R.id.rb_fruit, "4=", intArrayOf(2024, 3, 10))
        showMonth(2024, 3)
        // Row 1 is the first bill under the March 10 header, here the meal of 6, because bills
        // within a day keep the order they were added.
        tapRow(1)
        val (detailRequest, detail) = started(host, BillDetailActivity::class.java)
        detail.findViewById<View>(R.id.tv_detail_edit).performClick()
        val (editRequest, edit) = started(detail, AddBillActivity::class.java)
        edit.findViewById<View>(R.id.tv_time).performClick()
        pick(2024, 4, 2)
        keys(edit, "=")
        back(detail, editRequest, edit)
        assertEquals("2024-04-02", text(detail, R.id.tv_detail_date))
        // The detail does not finish after an edit, so it is finished by hand before its result
        // goes to the host.
        back(host, detailRequest, detail.apply { finish() })
        // After the move, March keeps only the fruit bill of 4, and April shows the meal under a
        // new April 2 header.
        assertEquals("4", text(R.id.tv_expend))
        assertEquals(listOf("03月10日|${week("2024-03-10")}|0|4", "水果||-4"), rows())
        showMonth(2024, 4)
        assertEquals(listOf("04月02日|${week("2024-04-02")}|0|6", "餐饮||-6"), rows())

        // the detail still finds the moved bill
        tapRow(1)
        // The detail opened from the April row must resolve the moved bill, or the delete would
        // leave April non-empty.
        val (request, moved) = started(host, BillDetailActivity::class.java)
        moved.findViewById<View>(R.id.tv_detail_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_delete).performClick()
        back(host, request, moved)
        assertEquals(View.VISIBLE, v<View>(R.id.ll_month_no_bill).visibility)
    }

    @Test
    fun swipeDeleteRemovesABillThenAWholeDay() {
        addBill(R.id.rb_meal, "3=", intArrayOf(2024, 3, 10))
        addBill(R.id.rb_traffic, "4=", intArrayOf(2024, 3, 10))
        addBill(R.id.rb_salary, "5=", intArrayOf(2024, 3, 11), income = true)
        showMonth(2024, 3)
        // There are two day headers and three bills, with the newer day first: 11th header,
        // salary, 10th header, meal, traffic. So position 4 is the traffic bill of 4.
        assertEquals(5, rows().size)
        swipeDelete(4)
        assertEquals("5" to "3", text(R.id.tv_income) to text(R.id.tv_expend))
        assertEquals("03月10日|${week("2024-03-10")}|0|3", rows()[2])
        // Swiping a day header deletes the whole day with its bills, so the salary of 5 goes as
        // well.
        swipeDelete(0)
        assertEquals("0" to "3", text(R.id.tv_income) to text(R.id.tv_expend))
        assertEquals(listOf("03月10日|${week("2024-03-10")}|0|3", "餐饮||-3"), rows())
    }

    @Test
    fun newBillsAndDaysTakeIdsNotInUse() {
        addBill(R.id.rb_meal, "10=", intArrayOf(2024, 8, 8))
        addBill(R.id.rb_traffic, "20=", intArrayOf(2024, 8, 8))
        addBill(R.id.rb_salary, "300=", intArrayOf(2024, 8, 8), income = true)
        showMonth(2024, 8)
        // Rows are header, meal, traffic, salary, and position 2 removes the traffic bill.
        swipeDelete(2)
        addBill(R.id.rb_shopping, "5=", intArrayOf(2024, 8, 8))
        // The new shopping bill sits at position 3 after the salary. If it had taken an id still
        // held by the salary, this delete would drop the salary too, yet the totals show only the
        // shopping bill went.
        swipeDelete(3)
        assertEquals("300" to "10", text(R.id.tv_income) to text(R.id.tv_expend))
        assertEquals(listOf("08月08日|${week("2024-08-08")}|300|10", "餐饮||-10", "工资||+300"), rows())

        // empty the first day, add a new day, then delete the other day's bill
        addBill(R.id.rb_traffic, "20=", intArrayOf(2024, 8, 9))
        // With the 9th now first, position 2 is the August 8 header, and swiping it removes that
        // day with the meal and salary.
        swipeDelete(2)
        addBill(R.id.rb_shopping, "5=", intArrayOf(2024, 8, 10))
        // Rows are now 10th header, shopping, 9th header, traffic. Deleting the traffic at
        // position 3 must leave the new 10th day intact, showing it took a day id the 9th did not
        // hold.
        swipeDelete(3)
        assertEquals("0" to "5", text(R.id.tv_income) to text(R.id.tv_expend))
        assertEquals(listOf("08月10日|${week("2024-08-10")}|0|5", "购物||-5"), rows())
    }

    /**
     * Builds a fresh add screen on every call, so each key sequence starts from the initial
     * amount. A category is picked first, as in the other tests.
     */
    private fun amountAfter(keys: String): String {
        val add = Robolectric.buildActivity(AddBillActivity::class.java).setup().get()
        add.findViewById<View>(R.id.rb_meal).performClick()
        keys(add, keys)
        return text(add, R.id.tv_amount)
    }

    @Test
    fun keypadRules() {
        // The cases cover these rules: at most two decimals, a second dot ignored, at most eight
        // digits, and a leading zero replaced. They also check that each operand is limited alike,
        // that a new operator replaces the last one, and that typing an operator after a full
        // expression evaluates it (5-3+ gives 2.00+).
        assertEquals("1.23", amountAfter("1.234"))
        assertEquals("0.5", amountAfter("0..5"))
        assertEquals("12345678", amountAfter("123456789"))
        assertEquals("7", amountAfter("07"))
        assertEquals("5+1.25", amountAfter("5+1.256"))
        assertEquals("5-", amountAfter("5+-"))
        assertEquals("2.00+", amountAfter("5-3+"))
        // After '=' the result becomes the first operand. So 2-5 gives -3.00, then +4= gives 1.00
        // and -4= gives -7.00.
        assertEquals("-3.00", amountAfter("2-5="))
        assertEquals("1.00", amountAfter("2-5=+4="))
        assertEquals("-7.00", amountAfter("2-5=-4="))
        // Backspace removes one character, and removing the last one leaves 0, not an empty
        // amount.
        assertEquals("1", amountAfter("12<"))
        assertEquals("0", amountAfter("1<<"))
    }

    @Test
    fun zeroAndNegativeAmountsAreRefused() {
        // All of these are refused with the same toast: '=' on the initial amount, the value "0."
        // and a negative result. In "2-5==" the first '=' evaluates to -3.00 and the second is
        // refused, and the screen stays open each time.
        for (keys in listOf("=", "0.=", "2-5==")) {
            val add = Robolectric.buildActivity(AddBillActivity::class.java).setup().get()
            add.findViewById<View>(R.id.rb_meal).performClick()
            keys(add, keys)
            assertEquals("输入金额必须大于0~", ShadowToast.getTextOfLatestToast())
            assertFalse(add.isFinishing)
        }
        // None of the refused attempts stored anything under billInfoList.
        assertNull(common.data.core.helper.utils.BillDataStore.getInstance().getDataList<Any>("billInfoList"))
    }
}
