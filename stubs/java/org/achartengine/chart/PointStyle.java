// Stand-in for AChartEngine (org.achartengine), which Maven Central does not serve: only what
// the legacy graph screens call. The shape drawn at each point of a series.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
