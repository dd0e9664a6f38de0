/*
 * ActivityGroup base that shows the activity_base layout, creates an empty id list on first
 * creation, and converts density-independent pixels to screen pixels.
 */
package com.cyvoria.glucosebuddyfree.UI;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.cyvoria.glucosebuddyfree.R;

import java.util.ArrayList;

public class GB_BaseActivity extends ActivityGroup  {
	
	private ArrayList<String> mIdList;
	
	NavigationBar navigationBar;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		if (mIdList == null) mIdList = new ArrayList<String>(); 
		setContentView(R.layout.activity_base);
		LinearLayout layout = (LinearLayout) findViewById(R.id.content);
		
	}
	
	 public int convertToPixels(int DPI){
		    // Example: 10 dp on a display with density 2.0 gives 20.0, which the int cast
		    // truncates to 20.
		    return (int) TypedValue
		      .applyDimension(TypedValue.COMPLEX_UNIT_DIP, DPI, getResources()
		          .getDisplayMetrics());
		  }
	


}
