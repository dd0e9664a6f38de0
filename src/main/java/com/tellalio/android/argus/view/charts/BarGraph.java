/*
 * Draws a bar chart whose bars and bottom labels come from a BarGraphAdapter, and lets the user
 * drag a vertical selection line across it. The adapter gets the view size and returns
 * pixel-positioned elements whenever the adapter or the size changes. onDraw only paints these
 * cached lists. A touch maps the finger's x to an interval index, and the adapter's values for
 * that index go to every registered listener. On release or cancel, the adapter chooses where the
 * line rests.
 */
package com.tellalio.android.argus.view.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.tellalio.android.argus.check_ins.details.sections.descriptors.StepsDetailDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BarGraph extends View {

  /**
   * Shared sentinel: as the line position it means no line is drawn, and as an interval index it
   * means no interval.
   */
  public final static int INDICATOR_POSITION_HIDDEN = -1;

  private Paint mPaintFull;
  private int mSelectionLinePositionX = BarGraph.INDICATOR_POSITION_HIDDEN;
  private float mCornerRadius;

  private BarGraphAdapter mBarGraphAdapter;
  private List<StepsDetailDescriptor.UpdateLayoutListener> mUpdateLayoutListenerList;

  public BarGraph(Context context) {
    super(context);
    init();
  }

  public BarGraph(Context context, AttributeSet set) {
    super(context, set);
    init();
  }

  public BarGraph(Context context, AttributeSet set, int defStyle) {
    super(context, set, defStyle);
    init();
  }

  public BarGraph(Context context, AttributeSet set, int defStyle, int defStyleRes) {
    super(context, set, defStyle, defStyleRes);
    init();
  }

  private void init() {
    // Clears the will-not-draw flag so the framework calls onDraw for this view.
    setWillNotDraw(false);
    mPaintFull = new Paint();
    mPaintFull.setAntiAlias(true);
    mPaintFull.setColor(Color.WHITE);
    // One dp in screen pixels, used as both corner radii of every bar.
    mCornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
    mUpdateLayoutListenerList = new ArrayList<>();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Cleared on every event, so a move outside the view leaves the line hidden until the finger
    // comes back inside.
    mSelectionLinePositionX = BarGraph.INDICATOR_POSITION_HIDDEN;
    if ((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_UP)) {
      if (mBarGraphAdapter != null) {
        // Passes the interval count, one past the highest index setSelectionAt can produce, before
        // the adapter picks the resting line position.
        onTouchBarByPosition(mBarGraphAdapter.getNumberOfIntervals());
        mSelectionLinePositionX = mBarGraphAdapter.getIndicatorPositionOnEventTouchUp(event);
      }
      this.invalidate();
    } else if (event.getX() < 0 || event.getX() > getWidth()) {
    } else {
      setSelectionAt((int) event.getX());
      invalidate();
    }
    // Returning true claims the gesture, so move, up and cancel events keep arriving.
    return true;
  }

  private void setSelectionAt(int touchXPosition) {
    mSelectionLinePositionX = touchXPosition;
    if (mBarGraphAdapter != null) {
      int indexOfInterval = BarGraph.INDICATOR_POSITION_HIDDEN;
      if (touchXPosition != BarGraph.INDICATOR_POSITION_HIDDEN) {
        float graphWidth = this.getWidth();
        float intervalWidth = graphWidth / mBarGraphAdapter.getNumberOfIntervals();
        // The half-interval shift makes the index change at interval centres, and the result is
        // clamped to -1..count-1. Example: width 300 with 10 intervals gives 30 px each. x 100
        // gives (100-15)/30 = 2.83, which becomes index 2. x 10 gives -0.17, which is negative and
        // becomes hidden.
        float tempIndexOfInterval = Math.min(Math.max(-1f, (touchXPosition - (intervalWidth / 2.0f)) / intervalWidth), mBarGraphAdapter.getNumberOfIntervals() - 1);
        if (tempIndexOfInterval < 0) {
          indexOfInterval = BarGraph.INDICATOR_POSITION_HIDDEN;
        } else {
          indexOfInterval = (int) tempIndexOfInterval;
        }
        // Listeners are notified even for the hidden index, which the adapter receives as -1.
        onTouchBarByPosition(indexOfInterval);
      }
    }
  }

  private void onTouchBarByPosition(int position) {
    Map<String, Number> newValueMap = mBarGraphAdapter.sumValuesToPosition(position);
    for (StepsDetailDescriptor.UpdateLayoutListener updateLayoutListener : mUpdateLayoutListenerList) {
      updateLayoutListener.updateLayout(newValueMap);
    }
  }

  public void clearUpdateLayoutListener() {
    mUpdateLayoutListenerList.clear();
  }

  public void addUpdateLayoutListener(StepsDetailDescriptor.UpdateLayoutListener updateLayoutListener) {
    mUpdateLayoutListenerList.add(updateLayoutListener);
  }

  /**
   * The size is pushed here only if layout has already happened; otherwise onSizeChanged delivers
   * it later. The initial position is used as an x pixel. A hidden value clears the line without
   * notifying listeners.
   */
  public void setAdapter(BarGraphAdapter barGraphAdapter) throws Exception {
    mBarGraphAdapter = barGraphAdapter;
    if (getWidth() > 0 && getHeight() > 0) {
      mBarGraphAdapter.onSizeChanged(getWidth(), getHeight());
    }
    fillData();
    setSelectionAt(mBarGraphAdapter.getSelectionInitialPosition());
  }

  public BarGraphAdapter getBarGraphAdapter() {
    return mBarGraphAdapter;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (mBarGraphAdapter != null) {
      mBarGraphAdapter.onSizeChanged(getWidth(), getHeight());
    }
    // Bars and labels hold pixel rectangles, so they must be rebuilt for the new size.
    fillData();
  }

  private final List<ChartDisplayElement> mChartBars = new ArrayList<>();
  private final List<ChartDisplayElement> mChartLabels = new ArrayList<>();

  private void fillData() {
    if (mBarGraphAdapter != null) {
      mChartBars.clear();
      mChartBars.addAll(mBarGraphAdapter.generateBars());
      mChartLabels.clear();
      mChartLabels.addAll(mBarGraphAdapter.generateLabels());
    }
    this.invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    for (ChartDisplayElement chartDisplayElement : mChartBars) {
      mPaintFull.setColor(chartDisplayElement.getColor());
      RectF rectF = chartDisplayElement.getRectangle();
      canvas.drawRoundRect(rectF, mCornerRadius, mCornerRadius, mPaintFull);
    }
    for (ChartDisplayElement chartDisplayElement : mChartLabels) {
      // The baseline is the view's bottom edge, starting at the label rectangle's left. Labels are
      // filled only once an adapter is set, so the adapter is present here.
      canvas.drawText(chartDisplayElement.getLabel(), chartDisplayElement.getRectangle().left, this.getHeight(), mBarGraphAdapter.getTextPaint());
    }
    if (mSelectionLinePositionX != INDICATOR_POSITION_HIDDEN) {
      // mPaintFull still has the last bar's color, or white when there are no bars.
      canvas.drawLine(mSelectionLinePositionX, 0, mSelectionLinePositionX, getHeight(), mPaintFull);
    }
  }
}
