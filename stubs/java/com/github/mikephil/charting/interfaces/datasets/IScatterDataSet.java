// Stand-in for MPAndroidChart written for this app: only the members the app calls.
package com.github.mikephil.charting.interfaces.datasets;

/** A scatter data set as ScatterData hands it out. */
public interface IScatterDataSet {
    String getLabel();
}
