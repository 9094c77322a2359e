/*
 * Draws a span's text centred inside a filled circle; as a ReplacementSpan, the layout reserves
 * the circle's diameter from getSize instead of the text width.
 */
package com.renvevex.lime.misc

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan
import kotlin.math.max

class CircularBackgroundSpan(
    private val backgroundColor: Int,
    private val textColor: Int,
    private val padding: Int = 12
) : ReplacementSpan() {

    /**
     * Reserves the larger of text width and font height, plus padding on both sides. With 30px of
     * text wider than the font height and the default 12, that is 54.
     */
    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        return (max(paint.measureText(text, start, end), paint.fontMetrics.let { it.descent - it.ascent }) + 2 * padding).toInt()
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // The paint belongs to the caller, so its colour is saved here and put back at the end.
        val originalColor = paint.color
        val textWidth = paint.measureText(text, start, end)
        val fontMetrics = paint.fontMetrics
        val fontHeight = fontMetrics.descent - fontMetrics.ascent
        // Matches getSize: text width 30, font height 20, padding 12 gives radius 27, diameter 54.
        val radius = (padding + max(textWidth, fontHeight) / 2f)

        val cx = x + radius
        // y is the baseline; adding descent reaches the bottom of the font box, and subtracting
        // half the font height lands on its vertical centre.
        val cy = y + fontMetrics.descent - fontHeight / 2f

        paint.color = backgroundColor
        canvas.drawCircle(cx, cy, radius, paint)

        paint.color = textColor
        // Text is centred horizontally on cx and keeps the original baseline.
        canvas.drawText(
            text,
            start,
            end,
            cx - textWidth / 2f,
            y.toFloat(),
            paint
        )

        paint.color = originalColor
    }
}
