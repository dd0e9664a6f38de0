package com.tellalio.android.argus.view.charts;

import android.content.Context;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;

import java.util.List;

/**
 * How one check-in type feeds its BarGraph: which check-in property holds the raw chart data, how
 * that data becomes chart elements, and which adapter draws them.
 */
public abstract class BarGraphDataLoadStrategy<T extends Timestamp> {

    /**
     * Converts the raw property list of the check-in into chart elements sorted by time.
     */
    public abstract List<T> convertCheckInFragmentToChartElement(ICheckIn checkIn, List rawList, UserProfile userProfile) throws Exception;

    public abstract BarGraphAdapter getAdapter(Context context);

    /**
     * Name of the check-in property that holds the raw chart data.
     */
    public abstract String getPropertyName();

    /**
     * The check-in type this strategy handles.
     */
    public abstract String getHandledType();
}
