// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview, not served here): a dialog
// with a title bar (tags "cancel" and "submit" on its buttons) and one NumberPicker column per field
// setType enables (tags "year", "month", "day", "hours", "minutes", "seconds"). Submit calls
// onTimeSelect with the picked date, kept inside the range, and closes the dialog.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import java.util.Calendar

class TimePickerView(private val options: TimePickerBuilder) {
    /**
     * This stub always shows the picker as a Dialog. The library instead adds its picker to the
     * activity's decor view unless it is configured as a dialog.
     */
    private val dialog = Dialog(options.context)
    private val fields = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
        Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND)
    private val tags = arrayOf("year", "month", "day", "hours", "minutes", "seconds")
    private val columns = arrayOfNulls<NumberPicker>(6)

    init {
        val context = options.context
        val start = options.startDate ?: Calendar.getInstance().apply { set(1900, 0, 1) }
        val end = options.endDate ?: Calendar.getInstance().apply { set(2100, 11, 31) }
        val now = options.date ?: Calendar.getInstance()
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(options.bgColor) }
        val bar = LinearLayout(context).apply { setBackgroundColor(options.titleBgColor); gravity = Gravity.CENTER_VERTICAL }
        bar.addView(button("cancel", options.cancelText, options.cancelColor, options.cancelTextSize) { dialog.dismiss() })
        bar.addView(TextView(context).apply {
            text = options.titleText; setTextColor(options.titleColor); gravity = Gravity.CENTER
        }, LinearLayout.LayoutParams(0, -2, 1f))
        bar.addView(button("submit", options.submitText, options.submitColor, options.submitTextSize) { submit(it, start, end) })
        root.addView(bar)
        root.addView(View(context).apply {
            setBackgroundColor(options.titleColor)
            visibility = if (options.dividerVisible) View.VISIBLE else View.GONE
        }, LinearLayout.LayoutParams(-1, 1))
        val row = LinearLayout(context).apply { gravity = Gravity.CENTER }
        val ranges = arrayOf(start.get(Calendar.YEAR)..end.get(Calendar.YEAR), 1..12, 1..31, 0..23, 0..59, 0..59)
        for (i in 0 until 6) {
            if (!options.type[i]) continue
            val picker = NumberPicker(context).apply {
                tag = tags[i]
                minValue = ranges[i].first
                maxValue = ranges[i].last
                value = now.get(fields[i]) + if (i == 1) 1 else 0
                wrapSelectorWheel = options.cyclic
                if (Build.VERSION.SDK_INT >= 29) textColor = options.titleColor
                setOnValueChangedListener { _, _, _ -> fitDays() }
            }
            columns[i] = picker
            row.addView(picker)
            row.addView(TextView(context).apply { text = options.labels[i]; setTextColor(options.titleColor) })
        }
        fitDays()
        root.addView(row)
        dialog.setContentView(root)
        dialog.setCanceledOnTouchOutside(options.outSideCancelable)
    }

    private fun button(tag: String, label: String, color: Int, size: Int, onClick: (View) -> Unit) =
        TextView(options.context).apply {
            this.tag = tag
            text = label
            setTextColor(color)
            textSize = size.toFloat()
            setPadding(32, 24, 32, 24)
            setOnClickListener(onClick)
        }

    /** The day column ends at the last day of the shown year and month. */
    private fun fitDays() {
        val day = columns[2] ?: return
        val c = Calendar.getInstance()
        c.clear()
        c.set(columns[0]?.value ?: c.get(Calendar.YEAR), (columns[1]?.value ?: 1) - 1, 1)
        day.maxValue = c.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    private fun submit(v: View, start: Calendar, end: Calendar) {
        val picked = Calendar.getInstance()
        picked.clear()
        picked.set(Calendar.getInstance().get(Calendar.YEAR), 0, 1)
        for (i in 0 until 6) {
            val column = columns[i] ?: continue
            picked.set(fields[i], column.value - if (i == 1) 1 else 0)
        }
        val date = when {
            picked.before(start) -> start.time
            picked.after(end) -> end.time
            else -> picked.time
        }
        // This stub closes the dialog before onTimeSelect runs. The library calls onTimeSelect
        // first and dismisses afterwards, so a listener here already finds the picker closed.
        dialog.dismiss()
        options.listener.onTimeSelect(date, v)
    }

    fun show() = dialog.show()
}
