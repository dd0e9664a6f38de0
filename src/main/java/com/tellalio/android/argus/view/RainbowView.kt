/*
 * A RelativeLayout that draws a heart-rate zone bar: labels painted on the canvas at fractional x
 * positions, plus a pointer made of a top and a bottom drawable. Every constructor runs setUpUI
 * and then setUpBackground, and subclasses can override both. calculateProgress turns a bpm into a
 * 0..1 progress, moves the pointer, picks currentSection and redraws. onSizeChanged rescales the
 * text and the pointer to the new height.
 */
package com.tellalio.android.argus.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.RelativeLayout

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat

import com.tellalio.android.argus.R


open class RainbowView : RelativeLayout {

    companion object {
        /**
         * Width-to-height ratio of the pointer icons: an element 22 px wide gets icons 16 px tall.
         */
        const val ASSET_RATIO: Float = 1.375f
    }

    protected var progress = 0f

    private var bounds: Rect? = null

    protected var sections: List<Section> = emptyList()
    /**
     * Only these sections get labels; currentSection is chosen from the full sections list.
     */
    protected var displayableSections: List<Section> = emptyList()

    private var paint: Paint? = null

    var currentSection : Section? = null
        private set

    private var drawableTop: Drawable? = null
    private var drawableBottom: Drawable? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    private fun init(context: Context) {
        setUpUI(context)
        setUpBackground()
    }

    protected open fun setUpBackground() {
        setBackgroundResource(getBackgroundResource())
    }

    @DrawableRes
    private fun getBackgroundResource(): Int {
        return R.drawable.heart_rate_indicator_background
    }

    protected open fun setUpUI(context: Context) {
        // ViewGroups skip onDraw by default, so without this neither the labels nor the pointer
        // would appear.
        setWillNotDraw(false)
        paint = Paint()
        paint!!.isAntiAlias = true
        paint!!.color = Color.BLACK
        bounds = Rect()

        this.sections = createSections()
        displayableSections = this.sections.filter { it.isDisplayed }
        drawableTop = ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.heart_rate_indicator_top, context.theme
        )
        drawableBottom = ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.heart_rate_indicator_bottom, context.theme
        )
    }

    protected open fun createSections(): List<Section> {
        val sections: MutableList<Section> =
            ArrayList()
        sections.add(Section("REST", .064f, R.color.rest_zone_section_color))
        sections.add(Section("WARM UP", .242f, R.color.warm_up_zone_section_color))
        sections.add(Section("FAT BURN", .418f, R.color.fat_burn_zone_section_color))
        sections.add(Section("CARDIO", .605f, R.color.cardio_zone_section_color))
        sections.add(Section("XTREME", .782f, R.color.extreme_zone_section_color))
        sections.add(Section("MAX", .932f, R.color.max_zone_section_color))
        return sections
    }

    override fun onDraw(canvas: Canvas) { // draw text
        super.onDraw(canvas)
        for (section in displayableSections) {
            paint!!.getTextBounds(
                section.text,
                0,
                section.text.length,
                bounds
            )
            // Centres each label horizontally on its position and vertically at mid-height.
            // Example: height 70, text height 14, bottom 0 gives baseline y 42.
            canvas.drawText(
                section.text, (width * section.positionPercentage - bounds!!.exactCenterX()),
                ((height + bounds!!.height()) / 2 - bounds!!.bottom).toFloat(),
                paint!!
            )
        }
        drawableTop!!.draw(canvas)
        drawableBottom!!.draw(canvas)
    }

    fun calculateProgress(rHR: Int, mHR: Int, currentBpm: Int): Section? {
        // Expects mHR above rHR. Example: rHR 60, mHR 200, bpm 130 gives 70 / 140 = 0.5; bpm 50
        // clamps to 0.
        progress = (currentBpm - rHR).toFloat() / (mHR - rHR)
        if (progress < 0) progress = 0f
        if (progress > 1) progress = 1f
        reloadPointer()
        reloadCurrentSection()
        invalidate()
        return currentSection
    }

    private fun reloadCurrentSection() {
        // Takes the floor of progress times the section count. Progress 0.5 with six sections is
        // index 3. Progress 1 gives 6, which falls back to the last section.
        val sectionIndex = (progress * sections.size).toInt()
        if (sectionIndex >= sections.size) {
            currentSection = sections.last()
        } else {
            currentSection = sections[sectionIndex]
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Text scales with height: a view 70 px tall gets 20 px text.
        paint!!.textSize = (h / 3.5).toFloat()
        reloadPointer()
    }

    protected open fun reloadPointer() {
        // Example: height 90, width 600, progress 0.5 gives element width 20, x from 290 to 310,
        // and icons 14 px tall at the top and bottom edges.
        val elementWidth = (height / 4.5).toInt()
        val pointerX = (progress * width - elementWidth / 2.0).toInt()
        val pointerEndX = pointerX + elementWidth
        val iconSize = (elementWidth / ASSET_RATIO).toInt()
        drawableTop!!.setBounds(pointerX, 0, pointerEndX, iconSize)
        drawableBottom!!.setBounds(pointerX, height - iconSize, pointerEndX, height)
    }

    /**
     * positionPercentage is the label centre as a fraction of the width; isDisplayed decides
     * whether onDraw draws the label.
     */
    class Section(
        val text: String,
        val positionPercentage: Float,
        @ColorRes val colorRes: Int,
        val isDisplayed: Boolean = true
    )
}
