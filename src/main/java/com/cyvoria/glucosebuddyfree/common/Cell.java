/*
 * Draws one day square of a calendar grid onto a Canvas: a background bitmap stretched to the
 * bound (a different bitmap when selected), the day number centred on it, and a small dot below
 * when hasData is set. The constructor measures the number once into dx and dy, so draw only needs
 * the bound's centre. hitTest and getBound let a caller find the cell under a touch, and getdDate
 * turns the stored day, month and year into a Date.
 */
package com.cyvoria.glucosebuddyfree.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.cyvoria.glucosebuddyfree.R;

import java.util.Date;

public class Cell {
	@SuppressWarnings("unused")
	private static final String TAG = "Cell";
	
	protected Context context;
	protected Rect mBound=null;
	protected Bitmap backBitmap=null;
	private boolean Selected = false;
	protected int mDayOfMonth=1;
	protected int mMonth=1;
	protected int mYear=new Date().getYear();
	/**
	 * Paint for the day number; pPaint below paints the data dot and is recoloured through
	 * setpPaintColor.
	 */
	protected Paint mPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	protected Paint pPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	boolean hasData=false;
	int dx;
	int dy;

	public boolean isSelected() {
		return Selected;
	}

	public void setSelected(boolean isSelected) {
		Selected = isSelected;
	}

	public void setpPaintColor(int c){
		pPaint.setColor(c);
	}

	public boolean isHasData() {
		return hasData;
	}

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}

	public Cell(int dayOfMon,int month , Rect rect,float textSize,boolean bold,Context c)
	{
		context=c;
		mDayOfMonth=dayOfMon;
		mMonth=month;
		mBound=rect;
		
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mPaint.setTextSize(textSize);
		mPaint.setColor(Color.rgb(74, 73, 74));
		pPaint.setColor(Color.rgb(74, 73, 74));
		if(bold){
			mPaint.setFakeBoldText(true);
		}
		backBitmap=BitmapFactory.decodeResource(c.getResources(), R.drawable.calandar_cell);
		// dx is half the truncated text width: 25.6 px gives 25 / 2 = 12, so centreX - 12 centres
		// the number. dy is a third of the text height: ascent -30 and descent 8 give 38 / 3 = 12,
		// added to centreY to drop the baseline near the middle.
		dx = (int) mPaint.measureText(String.valueOf(mDayOfMonth)) / 2;
		dy = (int) (-mPaint.ascent() + mPaint.descent()) / 3;
	}

	public Cell(int dayOfMon,int month , Rect rect,float textSize,Context c)
	{
		this(dayOfMon,month,rect,textSize,false,c);
	}
	protected void draw(Canvas canvas)
	{
		
		if(isSelected()){
			// The colour is saved and put back after drawing, so the white text stays confined to
			// the selected cell.
			int normalColor = mPaint.getColor();
			mPaint.setColor(Color.WHITE);
			Bitmap bitmapselected=BitmapFactory.decodeResource(context.getResources(),R.drawable.calandar_cell_selected);
			
			canvas.drawBitmap(bitmapselected, null, mBound, null);
			
			canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX() - dx, mBound.centerY() + dy, mPaint);
			mPaint.setColor(normalColor);
			
		    
		}else
		{
		   canvas.drawBitmap(backBitmap, null, mBound, null);
		   
		   canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX() - dx, mBound.centerY() + dy, mPaint);
		   
		}
		if(hasData)
		{
			pPaint.setStrokeWidth(4);
			// The dot sits two dy below the centre, under the number, with radius 3.
			canvas.drawCircle(mBound.centerX(), mBound.centerY()+dy*2, 3,pPaint);
		}
		
	}

	
	public Date getdDate() {
		// mYear counts from 1900, as Date does; it is the current year unless the calendar sets the
		// shown month's. mMonth goes unchanged to Date's zero-based month argument.
		return new Date(mYear,mMonth,mDayOfMonth);
	}
	public boolean hitTest(int x, int y)
	{
		return mBound.contains(x,y);
	}
	public Rect getBound()
	{
		return mBound;
	}

	@Override
	public String toString()
	{
		return  String.valueOf(mDayOfMonth)+"("+mBound.toString()+")";
	}

}
