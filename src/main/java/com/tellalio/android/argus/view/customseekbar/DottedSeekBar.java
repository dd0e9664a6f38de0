/*
 * Extends the standard SeekBar and paints extra layers over it: a row of label strings above the
 * track, captions near the bottom each with a vertical indicator bar, and a thumb bitmap at the
 * current progress. Each element's position is in progress units, and onDraw turns it into pixels
 * with one shared coefficient. The setters replace a list and call invalidate, and onDraw only
 * reads these lists. The IHR flag turns the shared paint white, and openedFrom(true) also swaps in
 * a white thumb bitmap.
 */
package com.tellalio.android.argus.view.customseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.goals.DottedSeekBarElement;
import com.tellalio.android.instantheartrate.utils.Utils;

import java.util.List;

public class DottedSeekBar extends SeekBar {

    private Context mContext;

    private List<DottedSeekBarElement<Integer>> mDotsPosition;

    private List<DottedSeekBarElement<String>> mNumbers;

    private List<DottedSeekBarElement<String>> mCaptions;

    private Bitmap mDotBitmap = null;

    private Bitmap mThumbBitmap = null;

    private Paint mPaint;

    private float mCaptionTextSizeNormal;
    private float mCaptionTextSizeBig;
    private float mCaptionIndicatorWidth;
    private float mCaptionSeparatorSpace;
    private Rect mBounds = new Rect();
    private boolean mIsKnobVisible = true;
    private boolean mOpenedFromIHR = false;

	public DottedSeekBar(Context context) {
        super(context);
        mContext = context;
        init(null);
    }

    public DottedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    public DottedSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs);
    }

    /**
     * Only skips the thumb bitmap painted at the end of onDraw; super.onDraw runs either way.
     */
    public void hideKnob() {
        mIsKnobVisible = false;
        invalidate();
    }

    public void showKnob() {
        mIsKnobVisible = true;
        invalidate();
    }

    /**
     * Passing false only clears the flag; the thumb chosen earlier is kept, so a white thumb stays
     * white.
     */
    public void openedFrom(boolean OpenedFromIHR) {
        this.mOpenedFromIHR = OpenedFromIHR;
        if(OpenedFromIHR) {
            mThumbBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.goal_seekbar_dot_white);
        }
    }
    
    /**
     * Loads caption dimensions, prepares the shared paint and decodes both bitmaps; every
     * constructor calls it after super.
     */
    private void init(AttributeSet attrs) {
    	
    	mCaptionTextSizeNormal = getResources().getDimensionPixelOffset(R.dimen.goal_setting_caption_text_size_normal);
    	mCaptionTextSizeBig = getResources().getDimensionPixelOffset(R.dimen.goal_setting_caption_text_size_big);
    	mCaptionIndicatorWidth = getResources().getDimensionPixelOffset(R.dimen.goal_setting_caption_indicator_width);
    	mCaptionSeparatorSpace = getResources().getDimensionPixelOffset(R.dimen.goal_setting_caption_separator_space);
    	
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(mCaptionTextSizeNormal);

        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.DottedSeekBar, 0, 0);        
        // Reads index 0 of the DottedSeekBar styleable; 0 means the attribute is unset (or attrs
        // is null), so the default dot drawable is used.
        int dotResId = a.getResourceId(0, 0);
        
        if(dotResId != 0){
        	mDotBitmap = BitmapFactory.decodeResource(getResources(), dotResId);
        } else {
        	mDotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.goal_seekbar_dot);
        }
        a.recycle();
        mThumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.goal_real_thumb);
    }
    
    public void setDotsPosition(List<DottedSeekBarElement<Integer>> positions){
    	mDotsPosition = positions;
    	invalidate();
    }
    
    public void setNumbers(List<DottedSeekBarElement<String>> numbers){
    	mNumbers = numbers;
    	invalidate();
    }
    
    public void setCaptions(List<DottedSeekBarElement<String>> captions){
    	mCaptions = captions;
    	invalidate();
    }

    /**
     * Like the one-argument overload, but also sets the flag onDraw checks before whitening the
     * paint; the thumb bitmap is not changed here.
     */
    public void setNumbers(List<DottedSeekBarElement<String>> numbers, Boolean mOpenedFromIHR){
        mNumbers = numbers;
        this.mOpenedFromIHR = mOpenedFromIHR;
        invalidate();
    }

    public void setCaptions(List<DottedSeekBarElement<String>> captions, Boolean mOpenedFromIHR){
        mCaptions = captions;
        this.mOpenedFromIHR = mOpenedFromIHR;
        invalidate();
    }
    
    @Override
    synchronized protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Usable width is the measured width less two 20dp margins. For example, 1000px wide with
        // dp2px(20)=40 gives 920; with getMax()=100 the coefficient is 9.2, so position 50 lands
        // at 460px plus the left padding.
        int seekBarWidthReal = getMeasuredWidth() - Utils.getInstance(mContext).dp2px(20) - Utils.getInstance(mContext).dp2px(20);
        float coeficient =  seekBarWidthReal / (float) getMax();
        
        // The paint is shared across draws, so the white color stays on every later frame.
        if(mOpenedFromIHR) {
            mPaint.setColor(Color.WHITE);
        }
        
        if(mNumbers != null) {
	        for (int i = 0 ; i < mNumbers.size(); i++){

	        	float xPosition = mNumbers.get(i).getPosition() * coeficient + getPaddingLeft();
	        	// The item at index 3 is drawn in the big size and all others in the normal size.
	        	// The size is set on every item because the paint is shared.
	        	if(i == 3) {
	            	mPaint.setTextSize(mCaptionTextSizeBig);
	        	} else {
	        		mPaint.setTextSize(mCaptionTextSizeNormal); 
	        	}
	        	mPaint.getTextBounds(mNumbers.get(i).getValue(), 0, mNumbers.get(i).getValue().length(), mBounds);
	        	// Centered horizontally on xPosition using the measured text width; the baseline
	        	// sits at half the top padding.
	        	canvas.drawText(mNumbers.get(i).getValue(), (float)(xPosition - mBounds.width() / 2.0), (float)(getPaddingTop() / 2.0), mPaint);
	        }
        }
        
        if(mCaptions != null) {
	        // Text size is not reset here, so captions use whatever size the numbers loop left.
	        // With exactly four numbers, the last one is index 3, so that size is big.
	        for (int i = 0 ; i < mCaptions.size(); i++){
	        	float xPosition = mCaptions.get(i).getPosition() * coeficient + getPaddingLeft();
	        	// Caption baselines sit one dot-bitmap height above the bottom of the view.
	        	float yPosition = (float) (getHeight() - mDotBitmap.getHeight());
	        	mPaint.getTextBounds(mCaptions.get(i).getValue(), 0, mCaptions.get(i).getValue().length(), mBounds);        	
	        	canvas.drawText(mCaptions.get(i).getValue(), (float)(xPosition - mBounds.width() / 2.0), yPosition, mPaint);
	        	// The indicator is mCaptionIndicatorWidth wide and centered on the caption. It
	        	// runs from one separator gap below the top padding plus the dot height down to
	        	// one separator gap above the caption's text top.
	        	canvas.drawRect(xPosition - mCaptionIndicatorWidth / 2.0f, getPaddingTop() + mDotBitmap.getHeight() + mCaptionSeparatorSpace, xPosition + mCaptionIndicatorWidth / 2.0f, yPosition - mBounds.height() - mCaptionSeparatorSpace, mPaint);
	        }
        }
        
        if(mIsKnobVisible) {
	        // Subtracting half the thumb width centers the bitmap on the progress point, shifted
	        // by the fixed Utils.convertPixelsToDp(38) offset; it is drawn 5px above the top
	        // padding.
	        float knobXPosition = (float) (getProgress() * coeficient + getPaddingLeft() + Utils.convertPixelsToDp(38) - mThumbBitmap.getWidth() / 2.0);
	        canvas.drawBitmap(mThumbBitmap, knobXPosition, getPaddingTop() - 5, null);
        }
    }
}
