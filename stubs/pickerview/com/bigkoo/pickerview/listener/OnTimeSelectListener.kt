// Stand-in for Android-PickerView's OnTimeSelectListener (com.bigkoo.pickerview, not served here).
package com.bigkoo.pickerview.listener

import android.view.View
import java.util.Date

interface OnTimeSelectListener {
    /** The picked date; v is the submit button. */
    fun onTimeSelect(date: Date, v: View)
}
