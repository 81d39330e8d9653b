// Stand-in for Android-PickerView's TimePickerBuilder (com.bigkoo.pickerview, not served here): the
// setters the app calls, building a plain TimePickerView dialog.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

/**
 * A null context throws NullPointerException here at construction, unlike Android-PickerView's
 * TimePickerBuilder, which stores the context without checking it; each setter records its value
 * in a public field and returns this builder, and build hands the whole builder to TimePickerView.
 */
class TimePickerBuilder(context: Context?, val listener: OnTimeSelectListener) {
    val context: Context = context!!
    /** year, month, day, hours, minutes, seconds */
    var type = booleanArrayOf(true, true, true, false, false, false)
    var cancelText = "取消"
    var submitText = "确定"
    var titleText = ""
    var submitTextSize = 17
    var cancelTextSize = 17
    var outSideCancelable = true
    var cyclic = false
    var submitColor = 0xFF057DFF.toInt()
    var cancelColor = 0xFF057DFF.toInt()
    var titleBgColor = 0xFFF5F5F5.toInt()
    var bgColor = 0xFFFFFFFF.toInt()
    var titleColor = 0xFF000000.toInt()
    var date: Calendar? = null
    var startDate: Calendar? = null
    var endDate: Calendar? = null
    var labels = arrayOf("年", "月", "日", "时", "分", "秒")
    var dividerVisible = true
    var itemVisible = true

    fun setType(type: BooleanArray) = apply { this.type = type }
    fun setCancelText(text: String) = apply { cancelText = text }
    fun setSubmitText(text: String) = apply { submitText = text }
    fun setTitleText(text: String) = apply { titleText = text }
    fun setSubmitTextSize(size: Int) = apply { submitTextSize = size }
    fun setCancelTextSize(size: Int) = apply { cancelTextSize = size }
    fun setOutSideCancelable(cancelable: Boolean) = apply { outSideCancelable = cancelable }
    fun setCyclic(cyclic: Boolean) = apply { this.cyclic = cyclic }
    fun setSubmitColor(color: Int) = apply { submitColor = color }
    fun setCancelColor(color: Int) = apply { cancelColor = color }
    fun setTitleBgColor(color: Int) = apply { titleBgColor = color }
    fun setBgColor(color: Int) = apply { bgColor = color }
    fun setTitleColor(color: Int) = apply { titleColor = color }
    fun setDate(date: Calendar) = apply { this.date = date }
    fun setRangDate(startDate: Calendar, endDate: Calendar) = apply { this.startDate = startDate; this.endDate = endDate }
    fun setRangeDate(startDate: Calendar, endDate: Calendar) = setRangDate(startDate, endDate)
    fun setLabel(year: String, month: String, day: String, hours: String, mins: String, seconds: String) =
        apply { labels = arrayOf(year, month, day, hours, mins, seconds) }
    fun setDividerVisible(visible: Boolean) = apply { dividerVisible = visible }
    fun setItemVisible(visible: Boolean) = apply { itemVisible = visible }

    fun build() = TimePickerView(this)
}
