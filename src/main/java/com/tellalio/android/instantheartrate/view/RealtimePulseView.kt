/*
 * Draws a live pulse waveform as one stroked line, with the newest sample at the right edge.
 * updateChart copies samples newest-first into two fixed arrays and requests a redraw. onDraw
 * scales y to the range that calcMinMax finds and scales x so that 4 units fill the width, using
 * the size stored by onLayout.
 */
package com.tellalio.android.instantheartrate.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class RealtimePulseView : View {
    private var min = 0.0
    private var max = 0.0
    private val xrange = 4.0
    private val xMinMaxRange = 4.0
    private var width = 1.0
    private var height = 1.0
    private val chartPath = Path()
    private val xM = 100.0
    private var pointCounter: Long = 0
    private var density = 1.0f

    private val p = Paint()

    private val xpoints = DoubleArray(maxPoints)
    private val ypoints = DoubleArray(maxPoints)

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    fun updateChart(chartData: DoubleArray) {
        // The local min is the sample count, not the chart minimum. For 90 samples, xpoints[0] is
        // 3.0 and xpoints[89] is 1/30.
        val min = Math.min(chartData.size, ypoints.size)
        pointCounter = min.toLong()

        for (i in 0 until min) {
            xpoints[i] = (min - i) * 1.0 / 30.0
            ypoints[i] = chartData[chartData.size - 1 - i]
        }
        invalidate()
    }

    /**
     * Does not invalidate, so the old line stays until the next redraw.
     */
    fun clear() {
        for (i in 0 until maxPoints) {
            ypoints[i] = 0.0
            xpoints[i] = 0.0
        }
        pointCounter = 0
    }

    private fun init() {
        density = context.resources.displayMetrics.density
        p.setARGB(200, 255, 255, 255)
        p.isAntiAlias = false
        p.style = Paint.Style.STROKE
        p.strokeWidth = (2 * density).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        val xmax = xpoints[0]

        calcMinMax()

        chartPath.reset()

        var posX = width - 2
        // Pinned 2 px from the right edge. y is flipped so that min maps to the bottom.
        var posY = height - (ypoints[0] - min) / (max - min) * height

        chartPath.moveTo(posX.toFloat(), posY.toFloat())
        var i = 1
        while (i < maxPoints) {
            posX = width - (xmax - xpoints[i]) * width / xrange
            posY = height - (ypoints[i] - min) / (max - min) * height

            // Slots past pointCounter, and slots holding exactly 0.0, are skipped. The first point
            // more than xrange back is still drawn before the loop stops.
            if (i < pointCounter && ypoints[i] != 0.0) {
                chartPath.lineTo(posX.toFloat(), posY.toFloat())
            }
            if (xmax - xpoints[i] > xrange) {
                break
            }
            ++i
        }

        canvas.drawPath(chartPath, p)
    }

    private fun calcMinMax() {
        var i = 0

        min = ypoints[0]
        max = ypoints[0]

        val xmax = xpoints[0]

        while (i < maxPoints && i < pointCounter) {
            if (ypoints[i] < min) {
                min = ypoints[i]
            }
            if (ypoints[i] > max) {
                max = ypoints[i]
            }
            if (xmax - xpoints[i] > xMinMaxRange) {
                break
            }
            ++i
        }
        // A flat window would make max - min zero in onDraw's division. Widening by 1 puts a
        // constant signal on the middle line.
        if (max == min) {
            min -= 1.0
            max += 1.0
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        width = (right - left).toDouble()
        height = (bottom - top).toDouble()
    }

    companion object {
        const val maxPoints: Int = 1500
    }
}
