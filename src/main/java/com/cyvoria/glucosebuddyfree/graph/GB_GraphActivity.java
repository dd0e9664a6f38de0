/*
 * Draws a 90-day blood glucose time chart with a Min, a Max and an Avg series. It first gets the
 * average and log count for the whole window, then calls getMinMaxAverageCount once per one-day
 * step. Each day's result is stored under its MM/dd/yyyy key, and a separate list keeps the keys
 * in date order. Values are converted with mmolL_mgdL when the units setting is mg/dL, and days
 * with no positive value are pushed to Double.MAX_VALUE. A renderer with three coloured circle
 * series is configured, and the chart view is added to layoutGraph, replacing any earlier view
 * tagged 101.
 */
package com.cyvoria.glucosebuddyfree.graph;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.data.Database;
import com.cyvoria.glucosebuddyfree.data.gb.GBLogs;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GB_GraphActivity extends Activity {

	private GraphicalView mChartView;
	LinearLayout layoutGraph	= null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The left-icon feature must be requested before the first setContentView call, and its
        // drawable can only be set once a content view exists.
        this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
    	this.setContentView(R.layout.activity_dashboard);
        this.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.gb_status_icon);	
    	
        // This layout replaces the dashboard one, and layoutGraph must come from it because
        // drawGraph adds the chart into this container.
        this.setContentView(R.layout.activity_graph);
        layoutGraph = (LinearLayout)findViewById(R.id.content);
        
        drawGraph();
	}
    
    /******
     * DrawGraph
     */
    
    public void drawGraph(){
    	
    	String DATE_FORMAT_NOW = "MM/dd/yyyy";
    	Database DB = new Database(this);
		GBLogs log = new GBLogs();
		
		Date toDate = Globals.getInstance().getToDate(new Date(), this); 
		// Sets the window start to 90 days before toDate using getFromDate's "D" unit with a
		// negative count.
		Date fromDate = Globals.getInstance().getFromDate(toDate, "D", -90);
		
		// draw the average score
		
		float[] total = log.getMinMaxAverageCount(fromDate, toDate, DB);
		// The array is read as min, max, average, count (indexes 0 to 3), the same order used for
		// each day below; a negative average is shown as 0.
		float taverage = total[2];
		if(taverage < 0)taverage = 0;
		if (Globals.getInstance().getBGUnits(this).equalsIgnoreCase("mg/dL")) {
			taverage = Globals.getInstance().mmolL_mgdL(taverage);
		}
		// The total log count is rounded to an int for the legend text.
		int tlogs = Math.round(total[3]);
		
		
		// Log Data
		Date fDate = Globals.getInstance().getFromDate(toDate, "D", -90);
		// A HashMap keeps no order, so this list records the keys in date order and gives each one
		// an array index.
		ArrayList<String> dictKeyOrdered = new ArrayList<String>();
		
		//Fill the dictionary   MM/dd/yyyy   values of that day
		Map<String, graphData>	dicGraphvalue = new HashMap<String, graphData>();
		
		// Each pass queries the span [fromDate, fromDate + 1 day) and then advances fromDate by
		// one day, so there is one entry per day step until toDate is reached.
		while(toDate.getTime() > fromDate.getTime()){
			Date tDate = Globals.getInstance().addDays(fromDate, 1);
			graphData d = new graphData();
			float[] data = log.getMinMaxAverageCount(fromDate, tDate, DB);
			d.BG = data;
			dicGraphvalue.put(Globals.getInstance().getFormatedDateString(fromDate, DATE_FORMAT_NOW), d);
			dictKeyOrdered.add(Globals.getInstance().getFormatedDateString(fromDate, DATE_FORMAT_NOW));
			fromDate = Globals.getInstance().addDays(fromDate, 1);
		}
		// The database is disposed only after every daily query has run; nothing below reads it.
		DB.dispose();
		
		Date[] dates =	new Date[dictKeyOrdered.size()];
		
		double[] min = new double[dictKeyOrdered.size()];
		double[] max = new double[dictKeyOrdered.size()];
		double[] avg = new double[dictKeyOrdered.size()];
		
		// draw the graphs
		for(int i=dictKeyOrdered.size()-1;i>=0;i--){
			
			String key = dictKeyOrdered.get(i);
			graphData data = dicGraphvalue.get(key);
			
			float[] bgValue = data.BG;
			float minBG = 0;
			float maxBG = 0;
			float avgBG = 0;
			
			// When a day has no data array, its min, max and average stay 0 and are treated as
			// missing below.
			if(bgValue != null) {
				minBG = bgValue[0];
				maxBG = bgValue[1];
				avgBG = bgValue[2];
				if (Globals.getInstance().getBGUnits(this).equalsIgnoreCase("mg/dL")) {
					minBG = Globals.getInstance().mmolL_mgdL(minBG);
					maxBG = Globals.getInstance().mmolL_mgdL(maxBG);
					avgBG = Globals.getInstance().mmolL_mgdL(avgBG);
				}
			}
		
			// The x value is the day parsed back from its own key string, not the loop's Date
			// object.
			dates[i] = Globals.getInstance().getDateFromString(key, DATE_FORMAT_NOW);
			// A non-positive value becomes Double.MAX_VALUE, far above the y-axis maximum of 36 or
			// 650, so that day's point falls outside the plotted range. For example, a day whose
			// average is 0 is not drawn at 0.
			min[i] = minBG > 0 ? minBG : Double.MAX_VALUE;
			max[i] = maxBG > 0 ? maxBG : Double.MAX_VALUE;
			avg[i] = avgBG > 0 ? avgBG : Double.MAX_VALUE;
		}
		
		// The title order must match the order of values and colors: Min, Max, Avg. The legend
		// reads, for example, "Avg (120.0 mg/dL: 42 logs)".
		String[] titles = new String[] {"Min", "Max", "Avg (" + String.format("%.1f",taverage) + " " + Globals.getInstance().getBGUnits(this) + ": " + tlogs + " logs)"};
		// All three series share this single date array; buildDateDataset reads only its first
		// element.
		List<Date[]> d = new ArrayList<Date[]>();
		List<double[]> values = new ArrayList<double[]>();
		int length = titles.length;
		d.add(dates);
		values.add(min);
		values.add(max);
		values.add(avg);
		
		// The y axis tops out at 36 for non-mg/dL units and at 650 for mg/dL.
		int maxVal = 36;
		if (Globals.getInstance().getBGUnits(this).equalsIgnoreCase("mg/dL")) {
			maxVal = 650;
		}
		
		// The colours are blue for Min, dark red for Max and purple for Avg, each drawn with
		// filled circles.
		int[] colors = new int[] {Color.argb(255, 45, 30, 217), Color.argb(255, 168, 0, 0), Color.argb(255, 121, 31, 121), };
		PointStyle[] styles = new PointStyle[] {PointStyle.CIRCLE, PointStyle.CIRCLE, PointStyle.CIRCLE };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		int pslength = renderer.getSeriesRendererCount();
		
		setChartSettings(renderer, "", "", "", fDate.getTime(), toDate.getTime(), 0, maxVal, Color.BLACK, Color.BLACK);
		// "MM/dd" is the label format for the time axis.
		mChartView = ChartFactory.getTimeChartView(this, buildDateDataset(titles, d, values), renderer, "MM/dd");
		
		mChartView.setDrawingCacheEnabled(true);
		mChartView.setBackgroundColor(Color.argb(255, 255, 255, 255));
		// Tag 101 marks the chart so that a later drawGraph call can find and remove the old one
		// before adding the new one.
		mChartView.setTag(101);
		
		//Replace a chart that was added before.
		if(layoutGraph.findViewWithTag(101) != null){
			layoutGraph.removeView(layoutGraph.findViewWithTag(101));
		}
		layoutGraph.addView(mChartView);
    }
    
    protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
	    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
	    setRenderer(renderer, colors, styles);
	    return renderer;
	  }

	  /**
	   * Adds one XYSeriesRenderer per colour and reads styles at the same index, so styles must be
	   * at least as long as colors. Margins follow achartengine's top, left, bottom, right order.
	   */
	  protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles) {
	    
		renderer.setAxisTitleTextSize(12);
	    renderer.setChartTitleTextSize(12);
	    renderer.setLabelsTextSize(12);
	    renderer.setLegendTextSize(12);
	    renderer.setAntialiasing(true);
	    renderer.setMarginsColor(Color.argb(255, 255, 255, 255));
	    renderer.setPointSize((float) 5);
	    renderer.setMargins(new int[] { 20, 30, 0, 0 });
	    int length = colors.length;
	    
	    for (int i = 0; i < length; i++) {
	      XYSeriesRenderer r = new XYSeriesRenderer();
	      r.setFillPoints(true);
	      r.setColor(colors[i]);
	      r.setPointStyle(styles[i]);
	      renderer.addSeriesRenderer(r);
	    }
	  }

	  protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
	      String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor,
	      int labelsColor) {
		
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.argb(255, 255, 255, 255));
			    
	    renderer.setXAxisMin(xMin);
	    renderer.setXAxisMax(xMax);
	    renderer.setYAxisMin(yMin);
	    renderer.setYAxisMax(yMax);
	    
	    // Panning is horizontal only and is limited to the data window given by xMin and xMax.
	    renderer.setPanEnabled(true, false);
	    renderer.setPanLimits((new double[]{xMin, xMax, yMin, yMax}));
	    
	    renderer.setXLabels(10);
	    renderer.setYLabels(10);
	    
	    // 30 * 27100000 is 813,000,000 ms, about 9.4 days, and still fits in an int. This range
	    // shows the last 9.4 days ending at xMax.
	    renderer.setRange(new double[] {xMax - 30 * 27100000, xMax, yMin, yMax});
	    renderer.setAxesColor(axesColor);
	    renderer.setXLabelsColor(axesColor);
	    renderer.setYLabelsColor(0, axesColor);
	    renderer.setGridColor(Color.LTGRAY);
	    
	    renderer.setLegendHeight(50);
	    renderer.setShowGrid(true);
	    renderer.setYLabelsAlign(Paint.Align.RIGHT, 0);
	    renderer.setInScroll(true);
	    // The initial range covers the first 9.4 days starting at xMin.
	    renderer.setInitialRange(new double[] {xMin, xMin + 30 * 27100000, yMin, yMax});
	  }

	  /**
	   * Series i pairs titles[i] with yValues.get(i) and the shared dates in xValues.get(0). Each
	   * y array must be at least as long as the date array.
	   */
	  protected XYMultipleSeriesDataset buildDateDataset(String[] titles, List<Date[]> xValues, List<double[]> yValues) {
		  XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	    int length = titles.length;
	    
	    for (int i = 0; i < length; i++) {
	      TimeSeries series = new TimeSeries(titles[i]);
	      Date[] xV = xValues.get(0);
	      double[] yV = yValues.get(i);
	      int seriesLength = xV.length;
	      
	      for (int k = 0; k < seriesLength; k++) {
	        series.add(xV[k].getTime(), yV[k]);
	      }
	      
	      dataset.addSeries(series);
	    }
	    
	    return dataset;
	  }
	  
	  /**
	   * Holds one day's data; this activity fills only BG, with that day's min, max, average and
	   * count array.
	   */
	  public class graphData{
			
		  public float[] FOODACT;
		  public float[] BG;
	  }
}
