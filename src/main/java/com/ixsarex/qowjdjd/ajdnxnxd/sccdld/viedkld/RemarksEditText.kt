package com.ixsarex.qowjdjd.ajdnxnxd.sccdld.viedkld

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The remarks field of a bill.
 */
class RemarksEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs)
