/*
 * Draws one filled circle centred in the view, its radius half the shorter side. setCircleColor
 * parses a colour string into the paint and asks for a redraw; until then the circle is white.
 */
package com.ixsarex.qowjdjd.ajdnxnxd.psjdjdk.vodjkdkd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A filled circle in one colour, as large as the view allows.
 */
class CircleColorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    /** color: "#RRGGBB". */
    fun setCircleColor(color: String) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot read.
        paint.color = Color.parseColor(color)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Example: a 100×60 view gives a circle centred at (50, 30) with radius 30.
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, paint)
    }
}
