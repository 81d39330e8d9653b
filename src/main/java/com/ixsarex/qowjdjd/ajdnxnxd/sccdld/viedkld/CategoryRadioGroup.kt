package com.ixsarex.qowjdjd.ajdnxnxd.sccdld.viedkld

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton

/**
 * A radio group whose RadioButtons may sit in nested rows: checking one unchecks the one checked
 * before and tells the listener. setMCheckedId only changes the group's record of the checked id.
 */
class CategoryRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var mCheckedId = -1
    private var listener: OnCheckedChangeListener? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        watch(this)
    }

    private fun watch(view: View) {
        if (view is RadioButton) {
            view.setOnCheckedChangeListener { button, isChecked -> if (isChecked) onChecked(button.id) }
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) watch(view.getChildAt(i))
        }
    }

    private fun onChecked(id: Int) {
        if (id == mCheckedId) return
        val previous = mCheckedId
        mCheckedId = id
        if (previous != -1) findViewById<RadioButton>(previous)?.isChecked = false
        listener?.onCheckedChanged(this, id)
    }

    fun setMCheckedId(id: Int) {
        mCheckedId = id
    }

    fun getMCheckedId() = mCheckedId

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        this.listener = listener
    }

    interface OnCheckedChangeListener {
        fun onCheckedChanged(group: CategoryRadioGroup, checkedId: Int)
    }
}
