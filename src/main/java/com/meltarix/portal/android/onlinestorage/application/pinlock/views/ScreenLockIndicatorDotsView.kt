/*
 * Draws pinLength circles in a row centred horizontally, with all geometry derived from one radius
 * in pixels. setPinLength changes the view's size, so it requests a layout as well as a redraw.
 * updateDots changes only which dots are filled, so it just invalidates.
 */
package com.meltarix.portal.android.onlinestorage.application.pinlock.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.meltarix.portal.android.onlinestorage.R

/**
 * One dot per PIN digit: filled for each entered digit, outlined for the rest.
 */
class ScreenLockIndicatorDotsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var pinLength = 4
    private var filledDots = 0
    /**
     * 8dp in pixels. At density 2 this is 16px, which gives a centre-to-centre spacing of 64px and
     * a stroke of 4px.
     */
    private val radius = 8 * resources.displayMetrics.density
    private val spacing = 4 * radius
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.pin_indicator_dot)
        strokeWidth = radius / 4
    }

    fun setPinLength(length: Int) {
        pinLength = length
        requestLayout()
        invalidate()
    }

    fun updateDots(filled: Int) {
        filledDots = filled
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Four dots at density 2 need 3*64 + 2*16 + 4 = 228px plus padding. resolveSize then lets
        // an exact or smaller parent limit take precedence.
        val width = paddingLeft + paddingRight + (pinLength - 1) * spacing + 2 * radius + paint.strokeWidth
        val height = paddingTop + paddingBottom + 2 * radius + paint.strokeWidth
        setMeasuredDimension(resolveSize(width.toInt(), widthMeasureSpec), resolveSize(height.toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Centres the row. With width 300 and the values above, the first centre is at (300 - 192)
        // / 2 = 54.
        val firstX = (width - (pinLength - 1) * spacing) / 2
        for (i in 0 until pinLength) {
            // If filledDots exceeds pinLength, every dot is simply drawn filled.
            paint.style = if (i < filledDots) Paint.Style.FILL else Paint.Style.STROKE
            canvas.drawCircle(firstX + i * spacing, height / 2f, radius, paint)
        }
    }
}
