package com.tellalio.android.argus.insights;

import java.util.List;

/**
 * Implement if your statistic view shown in statistics row and
 * you want to setup statistics and give list of statistics which
 * will be shown in statistics details in Insights
 */
public interface InsightsStatisticsContainer {

    /**
     * First setup your statistics here then use it in {@link InsightsStatisticsContainer#provideInsights()}
     * for preventing of calculation twice.
     */
    void setupStatistics();

    /**
     * Working on {@link InsightsStatisticsContainer#setupStatistics()} implementation
     * make and fill the list of statistics. It will be shown in full statistics details.
     *
     * @return List of {@link InsightsStatistic}
     */
    List<InsightsStatistic> provideInsights();

}
