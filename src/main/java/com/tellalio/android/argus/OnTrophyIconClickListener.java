/*
 * Click listener that accepts a check-in but ignores it; constructor and onClick do nothing.
 */
package com.tellalio.android.argus;

import android.view.View;

import com.tellalio.android.argus.api.model.ICheckIn;

public class OnTrophyIconClickListener implements View.OnClickListener
{
	public OnTrophyIconClickListener(ICheckIn checkin)
	{	
	}

	@Override
	public void onClick(View v)
	{
	}
	
	
}
