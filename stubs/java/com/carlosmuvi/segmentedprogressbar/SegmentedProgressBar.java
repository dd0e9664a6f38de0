// Stand-in for SegmentedProgressBar written for this app: only the members the app calls.
package com.carlosmuvi.segmentedprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of equal segments with small gaps; the completed ones are filled, the rest are faint. */
public class SegmentedProgressBar extends View {
    private final Paint completedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int segmentCount = 1;
    private int completedSegments;

    public SegmentedProgressBar(Context context) {
        this(context, null);
    }

    /**
     * Colours are fixed here and the gap in onDraw is a fixed 2dp, and none of attrs is read
     * beyond View, whereas the library reads its own colour and gap attributes.
     */
    public SegmentedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        completedPaint.setColor(Color.WHITE);
        emptyPaint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
    }

    public void setSegmentCount(int segmentCount) {
        this.segmentCount = Math.max(1, segmentCount);
        invalidate();
    }

    public void setCompletedSegments(int completedSegments) {
        this.completedSegments = Math.max(0, Math.min(completedSegments, segmentCount));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = getResources().getDisplayMetrics().density * 2;
        float width = (getWidth() - gap * (segmentCount - 1)) / segmentCount;
        for (int i = 0; i < segmentCount; i++) {
            float left = i * (width + gap);
            canvas.drawRect(left, 0, left + width, getHeight(), i < completedSegments ? completedPaint : emptyPaint);
        }
    }
}
