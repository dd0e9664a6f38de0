/*
 * Lays out a row of square image children whose side is one ninth of a given width, and caps the
 * row at nine slots. Callers set the width and total count with setAllElements, and the parent ids
 * with setData, before adding views. When there are more items than slots, the ninth addView call
 * inserts a "+N" counter tile in place of the given view. Tapping that tile opens LikesActivity
 * with the stored parent id and type.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.community.LikesActivity;
import com.tellalio.android.argus.drawable.HexagonDrawable;

public class ImageContainer extends LinearLayout{
    /**
     * Slot count: eight images plus the counter tile when the total is larger than nine.
     */
    public static final int ELEMENTS = 9;
    /**
     * Only read in addView, so it must be set before children are added; with width 0 every child
     * gets a 0 by 0 size.
     */
    private int width;
    private String parentType;
    private String parentId;

    private int allElements;


    public ImageContainer(Context context) {
        super(context);
    }

    public ImageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addView(View view) {
        // Children before the ninth are always added; exactly nine items means all nine are real
        // images. Example with allElements 15: calls one to eight add images, since childCount + 1
        // is at most 8.
        if(getChildCount() + 1 < ELEMENTS || allElements == ELEMENTS){
            view.setLayoutParams(new LinearLayout.LayoutParams(width / ELEMENTS, width / ELEMENTS));
            super.addView(view);
            return;
        }
        // On the ninth call the passed view is dropped and a counter replaces it; any later call
        // matches neither branch and is ignored. Example: allElements 15 gives "+7", the seven
        // items not shown.
        if(getChildCount() + 1 == ELEMENTS){
            FrameLayout imageCounter = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.more_images, null);
            XMLTypefaceTextView more_images_counter = (XMLTypefaceTextView) imageCounter.findViewById(R.id.more_images_counter);
            more_images_counter.setText("+" + (allElements - ELEMENTS + 1));
            int sideSize = width / ELEMENTS;
            ImageView po = new ImageView(getContext());
            HexagonDrawable hexagonDrawable = new HexagonDrawable();
            hexagonDrawable.setForegroundColor(ContextCompat.getColor(getContext(), R.color.more_friends_color));
            hexagonDrawable.setCornersRadius(sideSize / 12f);
            po.setImageDrawable(hexagonDrawable);
            // Index 0 puts the hexagon behind the inflated counter text.
            imageCounter.addView(po, 0);
            imageCounter.setLayoutParams(new LinearLayout.LayoutParams(sideSize, sideSize));
            imageCounter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LikesActivity.start(parentId, parentType);
                }
            });
            super.addView(imageCounter);
        }
    }

    /**
     * Read when the counter is tapped, so it can be set before or after the views are added.
     */
    public void setData(String parentId, String parentType) {
        this.parentId = parentId;
        this.parentType = parentType;
    }

    public void setAllElements(int allElements, int width){
        this.allElements = allElements;
        this.width = width;
    }
}
