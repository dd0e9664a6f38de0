/*
 * Builds time-axis captions for a bar chart. Each caption is centred on the bar that the
 * DataProvider returns for its timestamp. A time range becomes minutes past the start day's
 * offset, and captions sit on multiples of a bracket size. Brackets are tried from coarsest to
 * finest while captions stay far enough apart, and shifted placements that give more captions or a
 * more centred layout are also tried. setDateTimeZone must be called before generateLabelList,
 * because both the conversion and the formatting read the zone.
 */
package com.tellalio.android.argus.view.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;

import com.tellalio.android.argus.utils.datetime.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTimeZone;

public class LabelPresenter {

  public interface DataProvider {
    ChartDisplayElement getBarToDisplayByTimestamp(long timestamp);
    int getWidth();
    int getHeight();
  }

  /**
   * Candidate caption spacings in minutes. The constructor sorts this shared array in decreasing
   * order, so index 0 is the coarsest.
   */
  private static final Integer[] BRACKET_SIZE_IN_MINUTES = {4 * 60, 2 * 60, 90, 60, 30, 15, 10, 6, 5, 4};
  private final Comparator<Integer> decreasingComparator = new Comparator<Integer>() {
    @Override
    public int compare(Integer lhs, Integer rhs) {
      return rhs - lhs;
    }
  };
  private Paint textPaint;
  private int minimumPaddingBetweenCaptions;
  private SimpleDateFormat timeFormat;
  private DateTimeZone dateTimeZone;
  private DataProvider dataProvider;

  public LabelPresenter(DataProvider dataProvider, Context context) {
    this.dataProvider = dataProvider;
    timeFormat = DateUtils.getSimpleLocaleHourWithTimeZoneFormat(context);
    textPaint = new Paint();
    textPaint.setAntiAlias(true);
    textPaint.setColor(Color.WHITE);
    textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()));
    // Smallest allowed horizontal gap between neighbouring captions, 10 dp in pixels.
    minimumPaddingBetweenCaptions = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
    Arrays.sort(BRACKET_SIZE_IN_MINUTES, decreasingComparator);
  }

  public void setDateTimeZone(DateTimeZone dateTimeZone) {
    this.dateTimeZone = dateTimeZone;
    // Keeps the formatter in the same zone that margin uses to turn minutes back into timestamps.
    timeFormat.setTimeZone(dateTimeZone.toTimeZone());
  }

  public List<ChartDisplayElement> generateLabelList(long startTimestamp, long stopTimestamp) {
    final long startDayTimestamp = DateUtils.countTimestampInDaysFromTimestampInMilliseconds(startTimestamp, dateTimeZone);
    final long daysOffsetInMilliseconds = TimeUnit.MILLISECONDS.convert(startDayTimestamp, TimeUnit.DAYS);
    long zeroDayShiftAndTimeZoneShiftStartTimestamp = startTimestamp - daysOffsetInMilliseconds;
    // Start time as minutes past the start day's offset, shifted by the zone's raw offset, which
    // excludes daylight saving. margin reverses this exact shift.
    long startMinutes = ((zeroDayShiftAndTimeZoneShiftStartTimestamp + dateTimeZone.toTimeZone().getRawOffset())/1000/60); // ms to s to m
    // Stop is placed on the same minute scale by adding the range length, truncated to whole
    // minutes.
    long stopMinutes = startMinutes + (stopTimestamp - startTimestamp)/1000/60; // ms to s to m
    return getMostDenseLabeling(startMinutes, stopMinutes, daysOffsetInMilliseconds);
  }

  private List<ChartDisplayElement> getMostDenseLabeling(long startMinutes, long stopMinutes, long daysOffsetInMilliseconds) {
    // The coarsest bracket is always kept as a fallback. Each finer bracket replaces it only while
    // its closest gap is at least the minimum, and the first failure stops the search. A list with
    // fewer than two captions counts as unlimited padding.
    List<ChartDisplayElement> result = generateLabelList(startMinutes, stopMinutes, BRACKET_SIZE_IN_MINUTES[0], daysOffsetInMilliseconds);
    for (int i = 1; i < BRACKET_SIZE_IN_MINUTES.length; ++i) {
      List<ChartDisplayElement> currentList = generateLabelListWithDelta(startMinutes, stopMinutes, BRACKET_SIZE_IN_MINUTES[i], daysOffsetInMilliseconds);
      if (calculateMinPadding(currentList) >= minimumPaddingBetweenCaptions) {
        result = currentList;
      } else {
        break;
      }
    }
    return result;
  }

  private List<ChartDisplayElement> generateLabelListWithDelta(long startMinutes, long stopMinutes, int bracketSize, long daysOffsetInMilliseconds) {
    long startMinuteWithOffset = getStartMinutes(startMinutes, bracketSize);
    long stopMinutesWithOffset = getStopMinutes(stopMinutes, bracketSize);

    List<ChartDisplayElement> result = generateLabelList(startMinutes, stopMinutes, bracketSize, daysOffsetInMilliseconds);
    int offsetStep = 5;
    // Shifts run from minus to plus half a bracket in 5-minute steps. For 60 minutes this gives
    // -30, -25 up to 25, twelve tries.
    for (int i = -bracketSize / 2; i < bracketSize / 2; i += offsetStep) {
      final List<ChartDisplayElement> currentList = margin(startMinuteWithOffset + i, stopMinutesWithOffset + i, bracketSize, daysOffsetInMilliseconds);
      // Empty candidates, and those whose closest gap is not above the minimum, are skipped. The
      // unshifted list is not tested here, because the caller does that.
      if (calculateMinPadding(currentList) <= minimumPaddingBetweenCaptions || currentList.isEmpty()) {
        continue;
      }
      // Size is compared first, so the border distance, which needs a non-empty list, is computed
      // only for two non-empty lists of equal length.
      if (currentList.size() > result.size() || (currentList.size() == result.size() && calculateDistanceFromBorders(result) > calculateDistanceFromBorders(currentList))) {
        result = currentList;
      }
    }
    return result;
  }

  private float calculateDistanceFromBorders(List<ChartDisplayElement> labelsList) {
    ChartDisplayElement first = labelsList.get(0);
    ChartDisplayElement last = labelsList.get(labelsList.size() - 1);
    // Difference between the left and right margins, where 0 is centred. Example: width 300, first
    // left 20, last right 270 gives |20 - 30| = 10.
    return Math.abs(first.getRectangle().left - (dataProvider.getWidth() - last.getRectangle().right));
  }

  private List<ChartDisplayElement> generateLabelList(long startMinutes, long stopMinutes, int bracketSize, long daysOffsetInMilliseconds) {
    long startMinutesWithOffset = getStartMinutes(startMinutes, bracketSize);
    long stopMinutesWithOffset = getStopMinutes(stopMinutes, bracketSize);
    return margin(startMinutesWithOffset, stopMinutesWithOffset, bracketSize, daysOffsetInMilliseconds);
  }

  private float calculateMinPadding(List<ChartDisplayElement> labelList) {
    float minPadding = Float.MAX_VALUE;
    for (int i = 0; i < labelList.size() - 1; ++i) {
      // Gap from one caption's right edge to the next one's left edge. Overlapping captions give a
      // negative gap.
      float padding = labelList.get(i + 1).getRectangle().left - labelList.get(i).getRectangle().right;
      if (minPadding > padding) {
        minPadding = padding;
      }
    }
    return minPadding;
  }

  private List<ChartDisplayElement> margin(long startMinutes, long stopMinutes, long bracketSize, long daysOffset) {
    List<ChartDisplayElement> result = new ArrayList<>();

    final float rectangleTopMargin = 20.0f;
    // Bounds are inclusive, so a stop lying on a bracket multiple still gets a caption.
    for (long currentMinutes = startMinutes; currentMinutes <= stopMinutes; currentMinutes += bracketSize) {
      // Inverse of the shift in generateLabelList: the start-day offset plus the minutes in
      // milliseconds, less the raw zone offset.
      long value = daysOffset - dateTimeZone.toTimeZone().getRawOffset() + currentMinutes * 60 * 1000;
      final String timestamp = timeFormat.format(value);
      final Rect textRect = calculateRectForLabel(timestamp);

      // The returned bar's rectangle is read without a null check, so the provider must return a
      // bar for every timestamp.
      ChartDisplayElement correspondingBar = dataProvider.getBarToDisplayByTimestamp(value);
      RectF correspondingRectangle = correspondingBar.getRectangle();
      final float calculatedMiddle = (correspondingRectangle.left + correspondingRectangle.right) / 2.0f;
      final float halfTextWidth = (float) (textRect.width() / 2.0);
      ChartDisplayElement chartDisplayElement = new ChartDisplayElement();
      chartDisplayElement.setLabel(timestamp);
      RectF rectangle = new RectF(calculatedMiddle - halfTextWidth, rectangleTopMargin, calculatedMiddle + halfTextWidth, rectangleTopMargin + textRect.height());
      chartDisplayElement.setRectangle(rectangle);
      // Captions that would cross either view edge are dropped, not clipped, so a shift can change
      // the count.
      if (rectangle.left >= 0 && rectangle.right <= dataProvider.getWidth()) {
        result.add(chartDisplayElement);
      }
    }
    return result;
  }

  private Rect calculateRectForLabel(String label) {
    Rect textRect = new Rect();
    textPaint.getTextBounds(label, 0, label.length(), textRect);
    return textRect;
  }

  private long getStartMinutes(long startMinutes, long bracketSize) {
    if (startMinutes % bracketSize != 0) {
      // Rounds up to the next bracket multiple; for example, 95 with 60 gives 120.
      return ((startMinutes / bracketSize) + 1) * bracketSize;
    }
    return startMinutes;
  }

  private long getStopMinutes(long startMinutes, long bracketSize) {
    if (startMinutes % bracketSize != 0) {
      // Rounds down to a bracket multiple; for example, 185 with 60 gives 180.
      return (startMinutes / bracketSize) * bracketSize;
    }
    return startMinutes;
  }

  public Paint getTextPaint() {
    return textPaint;
  }

  public SimpleDateFormat getTimeFormat() {
    return timeFormat;
  }
}
