/*
 * A circular progress view that reveals a full-ring bitmap as progress goes from 0 to 100.
 * setProgress redraws an offscreen bitmap: it paints the full image, then erases the unreached
 * wedge with a DST_OUT path. onDraw paints a white disc, then that offscreen bitmap, then the
 * background image on top. The view's size is fixed to the background bitmap's size. animate
 * passes the target value to a ProgressAnimator built with this view.
 */
package com.tellalio.android.instantheartrate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.tellalio.android.argus.R;
import com.tellalio.android.instantheartrate.animations.ProgressAnimator;
import com.tellalio.android.instantheartrate.animations.ProgressMeter;

public class MeasuringProgress extends View implements ProgressMeter {
	public static final int MAX_PROGRESS = 100;

	private int width;
	private int height;
	private Path progressMask;
	private Paint progressMaskPaint;
	private PorterDuffXfermode progressMaskPorter;
	private RectF progressMaskArea;
	private Paint whitePaint;
	int progressMaskCanvasInitial = 0;
	private Bitmap progressBitmap;
	private Canvas progressMaskCanvas;
	private Bitmap progressBg;
	private Bitmap progressFull;
	private Paint paintEmpty;
	private Handler animationHandler;
	private ProgressAnimator progressAnimator;
	private int progress;

	public MeasuringProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public MeasuringProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public MeasuringProgress(Context context) {
		super(context);
		init();
	}
	public MeasuringProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // Ignores the parent's constraints and requests exactly the background bitmap's pixel
	    // size.
	    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),   
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));  	
	}
			
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawWhite(canvas);
		// Each axis is offset by int(view/2.5) minus int(bitmap/2.5), not a half-size centering;
		// equal sizes land at 0,0.
		canvas.drawBitmap(progressBitmap, 
				+ (int) (getWidth() / 2.5) - (int) (progressBitmap.getWidth() / 2.5), 
				+ (int) (getHeight() / 2.5) - (int) (progressBitmap.getHeight() / 2.5), 
				paintEmpty);
		canvas.drawBitmap(progressBg, 0, 0, paintEmpty);
		// Re-enabled after each draw; setProgress turns it off before changing the image.
		setDrawingCacheEnabled(true);
	}
	
	public void init () {
		animationHandler = new Handler();
		progressAnimator = new ProgressAnimator(this);
		progressFull = BitmapFactory.decodeResource(getResources(), R.drawable.monitor_bg_full);
		progressBg = BitmapFactory.decodeResource(getResources(), R.drawable.monitor_bg_white);
		progressFull.prepareToDraw();
		progressBg.prepareToDraw();
		// Background size sets the view size, the mask area and the offscreen bitmap, so all three
		// match.
		width = progressBg.getWidth();
		height = progressBg.getHeight();
		progressMask = new Path();
		progressMaskArea = new RectF(0, 0, width, height);
		progressMaskPaint = new Paint();
        progressMaskPaint.setAntiAlias(true);
        progressBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		progressMaskCanvas = new Canvas(progressBitmap);
		// The saved count lets setProgress return the mask canvas to this initial state before
		// each redraw.
		progressMaskCanvasInitial = progressMaskCanvas.save();
        progressMaskPorter = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        paintEmpty = new Paint();
        
        // Sets up shared AppParams from this view's context; later calls return early.
        AppParams.initInstance(getContext());
	}

	private void drawWhite(Canvas canvas) {
		if (whitePaint == null) {
			whitePaint = new Paint();
	        whitePaint.setColor(Color.WHITE);
		}
		// Radius is 80% of half the background width; e.g. 400 px wide gives 160 px.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, (int) ((progressBg.getWidth() / 2) * 0.8), whitePaint);
	}

	private void generateProgressMask() {
        progressMask.reset();
        progressMask.moveTo(width / 2, height / 2);
        progressMask.lineTo(width / 2, 0f);
        // Erased sweep starts at twelve o'clock and runs clockwise over the remaining share.
        // Integer maths: progress 25 gives (100-25)*360/100 = 270°, leaving nine to twelve o'clock
        // visible. Progress 0 erases the full circle. Values are not clamped.
        progressMask.addArc(progressMaskArea, -90, (MAX_PROGRESS - progress) * 360 / MAX_PROGRESS);
        progressMask.lineTo(width / 2, height / 2);
	}

	@Override
	public void increaseProgress(int plusProgress) {
	}

	@Override
	public void animateIncreasingly(int desiredProgress) {
	}

	@Override
	public int getProgress() {
		return progress;
	}

	@Override
	public void setProgress(int progress) {
		setDrawingCacheEnabled(false);
		this.progress = progress;
        generateProgressMask();
        progressMaskCanvas.restoreToCount(progressMaskCanvasInitial);
        // Draws the full image centered in the offscreen bitmap before the wedge is erased from
        // it.
        progressMaskCanvas.drawBitmap(progressFull, width / 2 - progressFull.getWidth() / 2, height / 2 - progressFull.getHeight() / 2, progressMaskPaint);
        progressMaskPaint.setXfermode(progressMaskPorter);
        progressMaskCanvas.drawPath(progressMask, progressMaskPaint);
        // Cleared so the next setProgress draws the full image normally instead of erasing.
        progressMaskPaint.setXfermode(null);
		invalidate();
	}

	@Override
	public void animate(int desiredProgress, boolean reset) {
		if (reset) {
			// Resetting redraws at 0 before the animator starts toward the new target.
			setProgress(0);
		}
		progressAnimator.setDesiredProgress(desiredProgress);
	    progressAnimator.setAnimationStepDelay(50);
        // A running animation is aborted, so only one runs with the new target.
        if (progressAnimator.isRunning()) {
        	progressAnimator.abort();
        }
		progressAnimator.start();
	}
	@Override
	public int getProgressMax() {
		return MAX_PROGRESS;
	}
	@Override
	public int getProgressMin() {
		return 0;
	}
	@Override
	public Handler getAnimationHandler() {
		return animationHandler;
	}
	@Override
	public void setAnimationHandler(Handler handler) {
		this.animationHandler = handler;
	}
}
