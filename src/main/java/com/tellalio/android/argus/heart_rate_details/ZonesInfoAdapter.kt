/*
 * Turns each HeartRateZoneInfo into one ViewPager2 page chosen by its type. getItemViewType hands
 * the item's type to RecyclerView, which passes it back to onCreateViewHolder. That method uses it
 * to pick one of seven layouts and the matching holder. The holders carry no data and binding does
 * nothing, so each page shows only its inflated layout.
 */
package com.tellalio.android.argus.heart_rate_details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R

/**
 * An empty list, the default, yields zero pages.
 */
class ZonesInfoAdapter(private val items: List<HeartRateZoneInfo> = ArrayList()) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each view type maps to one layout and one holder. An info whose type matches none of the
        // seven constants throws here when its page is first created.
        val holder: RecyclerView.ViewHolder = when(viewType) {
            HeartRateZoneInfo.START_MEASUREMENT_VIEW_TYPE ->{
                val view = inflate(R.layout.view_heart_rate_start_measurement_zone_info_page, parent)
                StartMeasurementZoneInfoHolder(view)
            }
            HeartRateZoneInfo.WARM_UP_VIEW_TYPE -> {
                val view = inflate(R.layout.view_heart_rate_warm_up_zone_info_page, parent)
                WarmUpZoneInfoHolder(view)
            }
            HeartRateZoneInfo.FAT_BURN_VIEW_TYPE -> {
                val view = inflate(R.layout.view_heart_rate_fat_burn_zone_info_page, parent)
                FatBurnZoneInfoHolder(view)
            }
            HeartRateZoneInfo.CARDIO_VIEW_TYPE -> {
                val view = inflate(R.layout.view_heart_rate_cardio_zone_info_page, parent)
                CardioZoneInfoHolder(view)
            }
            HeartRateZoneInfo.EXTREME_VIEW_TYPE -> {
                val view = inflate(R.layout.view_heart_rate_extreme_zone_info_page, parent)
                ExtremeZoneInfoHolder(view)
            }
            HeartRateZoneInfo.MAX_VIEW_TYPE -> {
                val view = inflate(R.layout.view_heart_rate_max_zone_info_page, parent)
                MaxZoneInfoHolder(view)
            }
            HeartRateZoneInfo.THE_KARVONEN_FORMULA_VIEW_TYPE -> {
                val view = inflate(R.layout.view_heart_rate_karvonen_formula_zone_info_page, parent)
                TheKarvonenFormulaZoneInfoHolder(view)
            }
            else -> throw RuntimeException("Unknown view type")
        }
        return holder
    }

    /**
     * attachToRoot is false because RecyclerView attaches the returned view itself. The parent is
     * still passed so the layout's params are resolved against it.
     */
    private fun inflate(id: Int, parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(id, parent, false)
    }

    override fun getItemViewType(position: Int): Int {
        // The item's type doubles as the view type, so only pages of the same kind can reuse each
        // other's recycled holders.
        return items[position].type
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

    }

}
