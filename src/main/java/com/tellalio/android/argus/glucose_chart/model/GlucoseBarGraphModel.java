/*
 * Chart model that adds a map from integer keys to lists of double values on top of the three
 * glucose lists inherited from GlucoseChartModel.
 */
package com.tellalio.android.argus.glucose_chart.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The model for the glucose bar graph.
 */
public class GlucoseBarGraphModel extends GlucoseChartModel{

    public final Map<Integer, ArrayList<Double>> graphData;

    public GlucoseBarGraphModel(){
        this(new HashMap<Integer, ArrayList<Double>>());
    }

    public GlucoseBarGraphModel(Map<Integer, ArrayList<Double>> graphData){
        this.graphData = graphData;
    }
}
