/*
 * Shows a bottom sheet that stretches to full height when shown and pages through seven static
 * heart-rate zone info pages in a ViewPager2. onViewCreated wires it in order: the
 * ZonesInfoAdapter first, then the close button, then the next and previous arrows. The arrows
 * move the pager one page through ViewUtils. A page-change callback enables each arrow only while
 * ViewUtils reports that a move in that direction is possible.
 */
package com.tellalio.android.argus.heart_rate_details

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager2.widget.ViewPager2

import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.ViewUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class HeartRateZonesInfoBottomSheet : BottomSheetDialogFragment() {

    /**
     * Set in setUpInfos; reading it before onViewCreated has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var zonesInfoAdapter: ZonesInfoAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_heart_rate_zones_info, container, false)
    }

    /**
     * Full height is applied in the show listener, not here, so it runs once the dialog's content
     * view is in place, on every show.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener {
            val dialog = it as BottomSheetDialog
            ViewUtils.setupFullHeight(dialog)
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter goes in first so the pager has its pages before the arrow buttons ask
        // ViewUtils whether they can move.
        setUpInfos()
        setUpCloseButton()
        setUpNextAndPreviousZoneButtons()

    }

    private fun setUpCloseButton() {
        requireView().findViewById<ImageView>(R.id.closeButton).setOnClickListener {
            dismiss()
        }
    }

    private fun setUpNextAndPreviousZoneButtons() {
        requireView().findViewById<ViewPager2>(R.id.verticalZonesInfoViewPager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Both arrows are refreshed on every selected page, so reaching the first or last
                // page disables the matching arrow.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    initNextZoneInfoButtonEnabledState()
                    initPreviousInfoButtonEnabledState()
                }

                // The arrows are also refreshed while a swipe is in progress, so they follow the
                // pager during drags and not only after it settles.
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    initNextZoneInfoButtonEnabledState()
                    initPreviousInfoButtonEnabledState()
                }
            })
        requireView().findViewById<ImageView>(R.id.nextZoneInfoButton).run {
            setOnClickListener {
                // The guard stops a tap on the last page from asking ViewUtils to move past the
                // end.
                if (ViewUtils.canGoToNextItem(requireView().findViewById<ViewPager2>(R.id.verticalZonesInfoViewPager))) {
                    ViewUtils.goToNextItem(requireView().findViewById<ViewPager2>(R.id.verticalZonesInfoViewPager))
                }
                // Only this arrow is refreshed here; the page-change callback updates the previous
                // arrow once the pager moves.
                initNextZoneInfoButtonEnabledState()
            }
        }

        requireView().findViewById<ImageView>(R.id.previousZoneInfoButton).run {
            setOnClickListener {
                if (ViewUtils.canGoToPreviousItem(requireView().findViewById<ViewPager2>(R.id.verticalZonesInfoViewPager))) {
                    ViewUtils.goToPreviousItem(requireView().findViewById<ViewPager2>(R.id.verticalZonesInfoViewPager))
                }
                // This mirrors the next button: the callback refreshes the next arrow after the
                // pager moves back.
                initPreviousInfoButtonEnabledState()
            }
        }
    }

    private fun initNextZoneInfoButtonEnabledState() {
        requireView().findViewById<ImageView>(R.id.nextZoneInfoButton).run {
            isEnabled = ViewUtils.canGoToNextItem(requireView().findViewById<ViewPager2>(R.id.verticalZonesInfoViewPager))
        }
    }

    private fun initPreviousInfoButtonEnabledState() {
        requireView().findViewById<ImageView>(R.id.previousZoneInfoButton).run {
            isEnabled = ViewUtils.canGoToPreviousItem(requireView().findViewById<ViewPager2>(R.id.verticalZonesInfoViewPager))
        }
    }

    private fun setUpInfos() {
        // Info types 0..6: start measurement, warm up, fat burn, cardio, extreme, max, Karvonen formula
        zonesInfoAdapter = ZonesInfoAdapter(
            mutableListOf(
                HeartRateZoneInfo(0),
                HeartRateZoneInfo(1),
                HeartRateZoneInfo(2),
                HeartRateZoneInfo(3),
                HeartRateZoneInfo(4),
                HeartRateZoneInfo(5),
                HeartRateZoneInfo(6)
            )
        )
        requireView().findViewById<ViewPager2>(R.id.verticalZonesInfoViewPager).adapter = zonesInfoAdapter
    }

    companion object {
        fun newInstance(): HeartRateZonesInfoBottomSheet {
            return HeartRateZonesInfoBottomSheet()
        }
    }

}
