package com.tellalio.android.argus.view

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.utils.DeviceUtils

/**
 * LinearLayoutManager with extra layout space allocated for items beyond bounds
 * of currently rendered items.
 */
class ExtraPreloadSpaceLinearLayoutManager(activity: Context) :
    LinearLayoutManager(activity) {
    /**
     * Lays out two device heights beyond the visible area; a 1920 px tall device preloads 3840 px.
     */
    override fun getExtraLayoutSpace(state: RecyclerView.State?): Int {
        return DeviceUtils.getDeviceHeight() * 2
    }
}
