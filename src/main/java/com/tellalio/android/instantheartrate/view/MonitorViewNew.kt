/*
 * A heart-rate monitor widget, built as a ViewGroup that creates its child views in code and
 * places them by hand around its center, using fractions of its own size. Every constructor runs
 * init, which creates the background, the labels, the lock icon and the two heart images. Init
 * also creates the LCD and the pulse graph, which callers reach through public fields. onLayout
 * positions these views and picks the status label's horizontal offset from its current text.
 * onBeat flashes the red heart for one beat period through a Handler.
 */
package com.tellalio.android.instantheartrate.view

import android.content.Context
import android.graphics.Point
import android.graphics.Typeface
import android.os.Handler
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ImageView.ScaleType
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.R

class MonitorViewNew : ViewGroup {
    /**
     * onLayout sets these fields. center stays null until the first layout pass, so every center!!
     * below depends on onLayout having run.
     */
    private var w = 0
    private var h = 0
    private var center: Point? = null
    lateinit var lcd: MonitorViewLCD
    lateinit var graph: RealtimePulseView
    lateinit var heart: ImageView
    lateinit var heartRed: ImageView
    lateinit var monitorBg: MeasuringProgress
    lateinit var lock: ImageView
    lateinit var measurementLabel: TextView
    lateinit var statusLabel: TextView
    lateinit var bpmUnit: TextView

    /**
     * The no-argument Handler posts to the looper of the thread that builds the view, so the hide
     * in onBeat runs on that thread.
     */
    val heartAnimRunnableHandler = Handler()
    private val heartAnimRunnable = Runnable { heartRed.visibility = INVISIBLE }

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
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

    fun setStatusLabelText(text: String?) {
        statusLabel.gravity = Gravity.CENTER
        statusLabel.text = text

    }

    fun setStatusLabelVisibility(visible: Int) {
        statusLabel.visibility = visible
    }

    fun hasStatusLabelParent(): Boolean {
        return statusLabel.parent != null
    }

    /**
     * ViewGroup.addView throws if the label still has a parent, so check hasStatusLabelParent
     * first.
     */
    fun addStatusLabelView() {
        addView(statusLabel)
    }

    /**
     * Shows the red heart and hides it one beat later, for example 800 ms at 75 bpm. Each call
     * posts a separate hide.
     */
    fun onBeat(bpm: Int) {
        heartRed.visibility = VISIBLE
        heartAnimRunnableHandler.postDelayed(
            heartAnimRunnable,
            calculateHeartAnimationPeriod(bpm)
        )
    }

    private fun initLock() {
        lock = ImageView(context)
        lock.id = R.id.monitorViewNewLock
        lock.setImageResource(R.drawable.lock)
        lock.tag = "lock_button"
        lock.visibility = GONE
        addView(lock)
        measurementLabel = TextView(context)
        measurementLabel.id = R.id.monitorViewNewMeasurementLabel
        measurementLabel.text = context.getString(R.string.get_more_measurements)
        measurementLabel.gravity = Gravity.CENTER
        measurementLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        measurementLabel.setTypeface(Typeface.DEFAULT_BOLD)
        measurementLabel.setTextColor(ContextCompat.getColor(context, R.color.white))
        measurementLabel.visibility = GONE
        measurementLabel.setLayoutParams(LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        addView(measurementLabel)
    }

    /**
     * Add order sets drawing order: the background is added first and the red heart last. initLock
     * runs before the status label is added, so the lock and the measurement label draw beneath
     * that label.
     */
    private fun init() {
        monitorBg = MeasuringProgress(context)
        monitorBg.id = R.id.monitorViewNewMonitorBg
        addView(monitorBg)
        lcd = MonitorViewLCD(context)

        statusLabel = TextView(context)
        statusLabel.id = R.id.monitorViewNewStatusLabel
        statusLabel.text = context.getString(R.string.status_detecting)
        statusLabel.gravity = Gravity.CENTER
        statusLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        statusLabel.setTypeface(Typeface.DEFAULT_BOLD)
        statusLabel.setTextColor(ContextCompat.getColor(context, R.color.instant_heart_rate_measuring_color))
        statusLabel.visibility = VISIBLE
        statusLabel.setLayoutParams(LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        initLock()
        addView(statusLabel)

        bpmUnit = TextView(context)
        bpmUnit.id = R.id.monitorViewNewBpmUnit
        bpmUnit.text = "bpm"
        bpmUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        bpmUnit.setTypeface(Typeface.DEFAULT_BOLD)
        bpmUnit.setTextColor(ContextCompat.getColor(context, R.color.white))
        bpmUnit.visibility = GONE
        bpmUnit.setLayoutParams(LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(bpmUnit)

        initHearts()

        graph = RealtimePulseView(context)

    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // A text change alone does not reposition statusLabel; its offset is only recomputed on a
        // pass where the bounds changed.
        if (!changed) return

        w = r - l
        h = b - t
        center = Point(w / 2, h / 2)
        monitorBg.layout(0, 0, width, height)
        // Example for a 680x680 view: center (340, 340), cw 70 and ch 110. The LCD then spans x
        // 195..405 and y 285..395, shifted 5 px left.
        val cw = w * 0.10294118f
        val ch = h * 0.16176471f
        lcd.layout(
            (center!!.x - cw * 2 + -5f).toInt(), (center!!.y - ch / 2).toInt(),
            (center!!.x + cw + -5f).toInt(), (center!!.y + ch / 2).toInt()
        )
        // These local floats shadow the view's own width and height. At 680x680 they are 240 and
        // 110.
        val width = w * 0.3529412f
        val height = h * 0.16176471f
        // The label is shifted right for the measurement status texts
        when {
            // A "Measurement" prefix (any case) adds 28 px. Exactly "NO FINGER", or a "Measuring"
            // prefix, adds 67 px. At 680x680 the unshifted box is x 220..460, y 187..297.
            statusLabel.text.startsWith("Measurement", true) -> {
                statusLabel.layout(
                    (center!!.x - width / 2).toInt() + 28, (center!!.y - (ch / 2.6)- height)
                        .toInt(), (center!!.x + width / 2).toInt(), (center!!.y - (ch / 2.6)).toInt()
                )
            }
            statusLabel.text.equals("NO FINGER") ||
                    statusLabel.text.startsWith("Measuring", true) -> {
                statusLabel.layout(
                    (center!!.x - width / 2).toInt() + 67, (center!!.y - (ch / 2.6)- height)
                        .toInt(), (center!!.x + width / 2).toInt(), (center!!.y - (ch / 2.6)).toInt()
                )
            }
            else -> statusLabel.layout(
                (center!!.x - width / 2).toInt(), (center!!.y - (ch / 2.6)- height)
                    .toInt(), (center!!.x + width / 2).toInt(), (center!!.y - (ch / 2.6))
                    .toInt()
            )
        }
        statusLabel.measure(
            width.toInt(),
            height.toInt()
        )

        // The heart is a square of 0.45 ch just right of the LCD; at 680x680 it is 49 px, with
        // left 408 and top 286. bpmUnit is shifted down by margin_measurement_value and widened by
        // the same amount.
        val heartSize = (ch * 0.45).toInt()
        val heartLeft = (center!!.x+cw).toInt() - 2
        val heartTop = (center!!.y - ch / 2).toInt() + 1
        val heartRight = heartLeft + heartSize
        val heartBottom = heartTop + heartSize
        val unitTop = (center!!.y - ch / 1.2).toInt()
        // The lock shares the status label's horizontal span and is lifted above it by
        // margin_value. unitTop is 248 at 680x680.
        lock.layout(
            (center!!.x - width / 2).toInt(), unitTop - resources.getDimensionPixelOffset(R.dimen.margin_value),
            (center!!.x + width / 2).toInt(), (center!!.y - resources.getDimensionPixelOffset(R.dimen.margin_value) - ch / 2.6).toInt()
        )
        if (this::heart.isInitialized && this::heartRed.isInitialized) {
            heart.layout(heartLeft, heartTop, heartRight, heartBottom)
            heartRed.layout(heartLeft, heartTop, heartRight, heartBottom)
            bpmUnit.layout(heartLeft, heartTop + resources.getDimensionPixelOffset(R.dimen.margin_measurement_value),
                heartRight + resources.getDimensionPixelOffset(R.dimen.margin_measurement_value),
                heartBottom + resources.getDimensionPixelOffset(R.dimen.margin_measurement_value))
        }
        // At 680x680 the graph box is 200 by 80, so the graph spans x 240..440 and y 406..475,
        // just below the LCD.
        val graphW = w * 0.29411766f
        val graphH = h * 0.14705883f * 0.8f
        alignStartMeasurementInsideCircle(graphW, graphH)
        if (this::graph.isInitialized) {
            graph.layout(
                (center!!.x - graphW / 2).toInt(), (center!!.y + ch / 2.0 * 1.2).toInt(),
                (center!!.x + graphW / 2).toInt(), (center!!.y + ch / 2 + graphH).toInt()
            )

        }
    }

    /**
     * The label extends width/1.8 left of center and width/1.65 right of it, for example x
     * 228..461 for a width of 200.
     */
    private fun alignStartMeasurementInsideCircle(width: Float, height: Float) {
        measurementLabel.layout(
            (center!!.x - width / 1.8).toInt(), (center!!.y - resources.getDimensionPixelOffset(R.dimen.bottom_navigation_underline_width)).toInt(),
            (center!!.x + width / 1.65).toInt(), (center!!.y - resources.getDimensionPixelOffset(R.dimen.bottom_navigation_underline_width) + height).toInt()
        )
    }

    /**
     * Both hearts share one box. heartRed is added after heart, so it draws on top when onBeat
     * shows it.
     */
    private fun initHearts() {
        heart = ImageView(context)
        heart.id = R.id.monitorViewHeart
        heart.setImageResource(R.drawable.heart)
        heart.scaleType = ScaleType.FIT_XY
        heart.tag = "heart_button"
        heart.visibility = GONE

        heartRed = ImageView(context)
        heartRed.id = R.id.monitorViewHeartRed
        heartRed.setImageResource(R.drawable.heart_red)
        heartRed.scaleType = ScaleType.FIT_XY
        heartRed.tag = "heart_button_red"
        heartRed.visibility = GONE

        addView(heart)
        addView(heartRed)
    }

    fun setStatusLabelTextColor(colorRes: Int) {
        statusLabel.setTextColor(ContextCompat.getColor(context, colorRes))
    }

    // Length of one beat in milliseconds
    private fun calculateHeartAnimationPeriod(bpm: Int): Long {
        // bpm 0 would give 1000 / 0.0, which is infinity and becomes Long.MAX_VALUE after toLong.
        // At 72 bpm the period is 833 ms.
        if (bpm == 0) {
            return 0L
        }
        return (1000.0 / (bpm / 60.0)).toLong()
    }

    companion object {
        private val LOG_TAG = MonitorViewNew::class.java.name
    }
}
