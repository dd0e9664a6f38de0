/*
 * A RainbowView whose bar is a six-colour gradient on the inflated rainbowBar image. Its pointer
 * is a child view moved by translation instead of the base class's drawables. All its sections are
 * hidden, so the base onDraw draws no labels, but they still decide currentSection by index. The
 * base constructor calls setUpUI and then setUpBackground, so both overrides run before this class
 * finishes constructing.
 */
package com.tellalio.android.argus.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.instantheartrate.utils.Utils

class HeartRateDetailsRainbowView : RainbowView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun setUpUI(context: Context) {
        // Inflated before the base setup so rainbowBar exists when the base init calls
        // setUpBackground next.
        LayoutInflater.from(context)
            .inflate(R.layout.view_heart_rate_details_rainbow_view, this)
        super.setUpUI(context)
    }

    override fun setUpBackground() {
        // With no positions given, GradientDrawable spreads the six colours evenly across the
        // width, in the same order as the sections.
        val gradient = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(
                ContextCompat.getColor(
                    context,
                    R.color.heart_rate_details_rest_zone_section_color
                ),
                ContextCompat.getColor(
                    context,
                    R.color.heart_rate_details_warm_up_zone_section_color
                ),
                ContextCompat.getColor(
                    context,
                    R.color.heart_rate_details_fat_burn_zone_section_color
                ),
                ContextCompat.getColor(
                    context,
                    R.color.heart_rate_details_cardio_zone_section_color
                ),
                ContextCompat.getColor(
                    context,
                    R.color.heart_rate_details_extreme_zone_section_color
                ),
                ContextCompat.getColor(
                    context,
                    R.color.heart_rate_details_max_zone_section_color
                )
            )
        )
        gradient.cornerRadius = Utils.convertPixelsToDp(100).toFloat()
        findViewById<ImageView>(R.id.rainbowBar).background = gradient
    }

    override fun createSections(): List<Section> {
        // isDisplayed is false for every entry, which leaves displayableSections empty. The
        // six-entry order still maps progress to a zone: progress 0.5 gives index 3, CARDIO.
        val sections: MutableList<Section> = ArrayList()
        sections.add(
            Section(
                "REST",
                .064f,
                R.color.heart_rate_details_rest_zone_section_color, false
            )
        )
        sections.add(
            Section(
                "WARM UP",
                .242f,
                R.color.heart_rate_details_warm_up_zone_section_color, false
            )
        )
        sections.add(
            Section(
                "FAT BURN",
                .418f,
                R.color.heart_rate_details_fat_burn_zone_section_color, false
            )
        )
        sections.add(
            Section(
                "CARDIO",
                .605f,
                R.color.heart_rate_details_cardio_zone_section_color, false
            )
        )
        sections.add(
            Section(
                "XTREME",
                .782f,
                R.color.heart_rate_details_extreme_zone_section_color, false
            )
        )
        sections.add(
            Section(
                "MAX",
                .932f,
                R.color.heart_rate_details_max_zone_section_color, false
            )
        )
        return sections
    }

    /**
     * Called by the base calculateProgress and onSizeChanged, and uses measured sizes.
     */
    override fun reloadPointer() {
        // Centres the pointer on progress. Example: width 600, pointer width 40, progress 0.5
        // gives 280. Progress 1 gives 580, which is clamped to 560. Progress 0 gives -20.
        val pointerX =
            progress * measuredWidth - findViewById<ConstraintLayout>(R.id.pointer).measuredWidth / 2
        // A negative position puts the pointer at the left edge.
        if (pointerX >= 0) {
            // The upper bound keeps the pointer's right edge inside the view.
            findViewById<ConstraintLayout>(R.id.pointer).translationX = Math.min(
                pointerX.toFloat(),
                measuredWidth - findViewById<ConstraintLayout>(R.id.pointer).measuredWidth.toFloat()
            )
        } else {
            findViewById<ConstraintLayout>(R.id.pointer).translationX = 0f
        }
    }
}
