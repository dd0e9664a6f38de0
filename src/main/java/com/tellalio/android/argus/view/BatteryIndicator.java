/*
 * Draws a battery icon from a frame bitmap and a bar bitmap whose drawn width follows the charge
 * percentage, both swapped for warning versions when the charge is under 20. The level is read
 * from TellalioBatteryManager at construction and kept current by registering as its listener
 * while the view is attached to a window. The view always measures to the frame bitmap's size.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.TellalioBatteryManager;

public class BatteryIndicator extends View implements TellalioBatteryManager.OnBatteryLevelChanged
{
	private static final int MIN_BATTERY_LEVEL = 20;

	private Paint mRenderPaint;

	private RectF mBarRect;

	private float barMargin;

	/**
	 * Starting value only; init replaces it before the first draw.
	 */
	private int batteryLevel = 100;

	private int barWidth;
	private int barHeight;

	private Bitmap batteryFrame;
	private Bitmap batteryFrameWarning;
	private Bitmap batteryBar;
	private Bitmap batteryBarWarning;

	public BatteryIndicator(final Context context, final AttributeSet attrs, final int defStyleAttr,
	                        final int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public BatteryIndicator(final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	public BatteryIndicator(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public BatteryIndicator(final Context context)
	{
		super(context);
		init();
	}

	private void init()
	{
		batteryFrame = BitmapFactory.decodeResource(getResources(), R.drawable.battery_frame_normal);
		batteryFrameWarning = BitmapFactory.decodeResource(getResources(), R.drawable.battery_frame_warning);
		batteryBar = BitmapFactory.decodeResource(getResources(), R.drawable.battery_bar_normal);
		batteryBarWarning = BitmapFactory.decodeResource(getResources(), R.drawable.battery_bar_warning);

		// Layout previews show a fixed half-charged battery instead of querying the battery
		// manager.
		if (isInEditMode()) {
			setBatteryLevel(50);
		}
		else {
			final TellalioBatteryManager tellalioBatteryManager = new TellalioBatteryManager();
			setBatteryLevel(tellalioBatteryManager.getLevelInt());
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		// Ignores the parent's measure specs and sizes the view exactly to the frame bitmap.
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(batteryFrame.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(batteryFrame.getHeight(), MeasureSpec.EXACTLY)
		);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Paired with the removal on detach, so updates reach the view only while it is in a
		// window.
		TellalioBatteryManager.addListener(this);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		TellalioBatteryManager.removeListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}

	private void render(final Canvas canvas)
	{
		// Paint and bar geometry are built once, on the first draw, from the bitmap sizes.
		if (mRenderPaint == null) {
			barWidth = batteryBar.getWidth();
			barHeight = batteryBar.getHeight();

			mRenderPaint = new Paint();
			mRenderPaint.setAntiAlias(true);
			mRenderPaint.setFilterBitmap(true);

			// The bar gets the same margin on top and left: half the height difference, truncated,
			// so a 30 px frame and a 21 px bar give 4.
			barMargin = (float) (int) (0.5f * (batteryFrame.getHeight() - barHeight));
			mBarRect = new RectF(barMargin, barMargin, barWidth + barMargin, barHeight + barMargin);
		}

		// For example a 40 px bar at 37 percent gives 14.8 px.
		float batteryLevelWidth = barWidth * (batteryLevel / 100.0f);

		final Bitmap batteryFrameBitmap = batteryLevel < MIN_BATTERY_LEVEL ? batteryFrameWarning : batteryFrame;
		final Bitmap batteryBarBitmap = batteryLevel < MIN_BATTERY_LEVEL ? batteryBarWarning : batteryBar;

		canvas.drawBitmap(batteryFrameBitmap, 0, 0, mRenderPaint);

		// Widths under one pixel draw no bar, e.g. 2 percent of 40 px is 0.8.
		if (batteryLevelWidth >= 1.0f) {
			mBarRect.right = barMargin + batteryLevelWidth;
			// The whole bar bitmap is scaled into the shortened rectangle rather than cropped.
			canvas.drawBitmap(batteryBarBitmap, null, mBarRect, mRenderPaint);
		}
	}

	@Override
	protected void onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);
		render(canvas);
	}

	public void setBatteryLevel(final int batteryLevel)
	{
		if (batteryLevel != this.batteryLevel) {
			this.batteryLevel = batteryLevel;
		}

		// A redraw is requested even when the level did not change.
		invalidate();
	}

	@Override
	public void OnChange(final float value, final int percent, final String voltage, final boolean charging, final boolean plugged)
	{
		// Only the percentage is used; the other readings are ignored.
		this.setBatteryLevel(percent);
	}
}
