/*
 * Charts blood pressure readings with AChartEngine. onCreateView keeps the content container, and
 * each onResume reloads the readings, builds three time series and one renderer, and swaps a new
 * chart view into the container. The end date comes from Globals and the start is 90 days before
 * it. Those two dates bound both the query and the pan limits.
 */
package com.cyvoria.glucosebuddyfree.UI.bp.graph;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvoria.glucosebuddyfree.UI.BaseFragment;
import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.data.Database;
import com.cyvoria.glucosebuddyfree.data.bp.DataLogBPTracker;
import com.cyvoria.glucosebuddyfree.global.Globals;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.Date;

/**
 * Systolic, diastolic and heart rate readings of the last 90 days as a time chart, showing the
 * last 10 days first and panning back over the rest.
 */
public class BPGraphFragment extends BaseFragment {
	/**
	 * The chart's container; set in onCreateView and emptied before each new chart is added.
	 */
	LinearLayout content;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout base = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
		setTitle("BP Graph");
		content = (LinearLayout) base.findViewById(R.id.content);
		baseLayout = base;
		return base;
	}

	/** Redraws on resume so readings logged in the Log tab show up. */
	@Override
	public void onResume() {
		super.onResume();
		Date toDate = Globals.getInstance().getToDate(new Date(), getParent());
		Date fromDate = Globals.getInstance().getFromDate(toDate, "D", -90);
		// The database is open only for the query and is disposed as soon as the list is loaded.
		Database DB = new Database(getParent());
		ArrayList<DataLogBPTracker> logs = new DataLogBPTracker().getHistoryData(fromDate, toDate, DB);
		DB.dispose();

		TimeSeries sys = new TimeSeries("Systolic"), dia = new TimeSeries("Diastolic"), hr = new TimeSeries("Heart rate");
		// Walks the list from its end, so a newest-first list is added oldest first, in time
		// order.
		for (int i = logs.size() - 1; i >= 0; i--) {
			DataLogBPTracker l = logs.get(i);
			sys.add(l.reading_on.getTime(), l.systole);
			dia.add(l.reading_on.getTime(), l.diastole);
			// A heart rate of 0 or less is plotted at Double.MAX_VALUE, far above the 0-250 y
			// range, so it falls outside the chart instead of showing as a point at 0.
			hr.add(l.reading_on.getTime(), l.hr > 0 ? l.hr : Double.MAX_VALUE);
		}
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(sys);
		dataset.addSeries(dia);
		dataset.addSeries(hr);

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setLabelsTextSize(12);
		renderer.setLegendTextSize(12);
		renderer.setLegendHeight(50);
		renderer.setPointSize(5);
		renderer.setMargins(new int[]{20, 30, 0, 0});
		renderer.setMarginsColor(Color.WHITE);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.WHITE);
		// One renderer per series, in the order the series were added (systolic, diastolic, heart
		// rate); the dataset and the renderer pair series by index.
		for (int color : new int[]{Color.rgb(168, 0, 0), Color.rgb(45, 30, 217), Color.rgb(121, 31, 121)}) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(color);
			r.setFillPoints(true);
			r.setPointStyle(PointStyle.CIRCLE);
			renderer.addSeriesRenderer(r);
		}
		// Ten days in milliseconds: 10 * 24 * 60 * 60 = 864,000, times 1000.0 gives 864,000,000 as
		// a double.
		double xMax = toDate.getTime(), tenDays = 10 * 24 * 60 * 60 * 1000.0;
		// The range array is {xMin, xMax, yMin, yMax}: the ten days up to toDate, and 0 to 250 on
		// the y axis.
		renderer.setRange(new double[]{xMax - tenDays, xMax, 0, 250});
		renderer.setPanEnabled(true, false);
		// Panning along x stops at the 90-day start and at toDate; y stays fixed at 0-250,
		// matching the disabled vertical pan.
		renderer.setPanLimits(new double[]{fromDate.getTime(), xMax, 0, 250});
		renderer.setShowGrid(true);
		renderer.setGridColor(Color.LTGRAY);
		renderer.setAxesColor(Color.BLACK);
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setYLabelsColor(0, Color.BLACK);
		renderer.setYLabelsAlign(Paint.Align.RIGHT, 0);
		renderer.setXLabels(5);
		renderer.setYLabels(10);

		// The x labels are formatted as month/day.
		GraphicalView chart = ChartFactory.getTimeChartView(getParent(), dataset, renderer, "MM/dd");
		// The old chart is removed first so the container holds one chart after each resume.
		content.removeAllViews();
		content.addView(chart, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
}
