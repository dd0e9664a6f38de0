package com.tellalio.android.argus.view.charts;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.tellalio.android.argus.api.model.ICheckIn;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

/**
 * Supplies bars, labels and sums to BarGraph. Width and height stay 0 until onSizeChanged is first
 * called.
 */
public abstract class BarGraphAdapter<T extends Timestamp> {

  protected static final float INTERVAL_PADDING_WEIGHT = 0.2f;
  public static final int OUT_OF_BOUNDS = -1;

  protected final Context context;
  protected final float graphTextPadding;
  protected int graphViewWidth;
  protected int graphViewHeight;
  protected float placeHolderHeight;

  public BarGraphAdapter(Context context) {
    this.context = context;
    // Density-scaled pixel sizes, computed once from the context's display metrics.
    placeHolderHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
    graphTextPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
  }

  /**
   * BarGraph calls this before regenerating bars, so generateBars can use the current size.
   */
  public void onSizeChanged(int w, int h) {
    this.graphViewWidth = w;
    this.graphViewHeight = h;
  }

  public int getHeight() {
    return graphViewHeight;
  }

  public int getWidth() {
    return graphViewWidth;
  }


  /**
   * Returns the index of the bar that has a timestamp nearest to time parameter,
   * -1 if the list is empty
   *
   * @param time            where you want to find a bar
   * @param sleepStageList
   * @return the index of that bar
   */
  protected int getBarIndexNearestToTimestamp(long time, List<? extends Timestamp> sleepStageList) {
    // A strict comparison means that on equal distances the earliest index wins.
    Long nearestDistance = Long.MAX_VALUE;
    int index = -1;
    for (int i = 0; i < sleepStageList.size(); ++i) {
      // T erases to its bound Timestamp, so this cast cannot fail for the list's elements.
      T ss = (T) sleepStageList.get(i);
      Long distance = Math.abs(ss.getTimestamp() - time);
      if (nearestDistance > distance) {
        nearestDistance = distance;
        index = i;
      }
    }
    return index;
  }

  /**
   * Bar graph's representation of CheckIn received after you set updated data
   *
   * @param checkIn
   * @param sleepStageList
   */
  public abstract void prepareData(ICheckIn checkIn, List<T> sleepStageList);

  /**
   * Generates list of Chart Display Elements (bars) scaled to position on view,
   * in that case latest CheckIn and Values set
   *
   * @return list of bars to draw on Graph
   */
  public abstract List<ChartDisplayElement> generateBars();

  /**
   * Generates list of Chart Display Elements (labels) scaled to position on view,
   * with text in label field
   *
   * @return list of labels to draw on Graph
   */
  public abstract List<ChartDisplayElement> generateLabels();

  /**
   * Sums values to passed position in graph
   *
   * @param position which sum value to graph
   * @return specified values separately
   */
  public abstract Map<String, Number> sumValuesToPosition(int position);

  /**
   * Returns number of intervals in graph,
   * mainly used to draw selection line
   *
   * @return graph intervals count
   */
  public abstract int getNumberOfIntervals();

  /**
   * Gets position where to set initial selection line
   *
   * @return position of selection line
   */
  public abstract int getSelectionInitialPosition();

  /**
   * Text paint which graph uses to draw captions
   *
   * @return text paint
   */
  public abstract Paint getTextPaint();

  /**
   * Shows indicator position in graph on touch
   *
   * @param event
   * @return position of indicator, BarGraph.INDICATOR_POSITION_HIDDEN if hidden
   */
  public abstract int getIndicatorPositionOnEventTouchUp(MotionEvent event);

  /**
   * Returns time format used in presenter
   * @return time format which will be used in labels
   */
  public abstract SimpleDateFormat getTimeFormat();
}
