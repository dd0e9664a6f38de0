/*
 * Callback that receives a TimeSpanFilteringInput to filter its data by.
 */
package com.tellalio.android.argus.insights;

import com.tellalio.android.argus.utils.span_range.TimeSpanFilteringInput;

public interface TimeSpanFilteringListener {

    void filterData(TimeSpanFilteringInput input);
}
