/*
 * Shows a choice between the two reminder kinds, each on its own button. Tapping one pushes a new
 * fragment for that kind onto the host activity's stack: the time reminder with a second argument
 * of true, the event reminder with none. Each tap builds a fresh fragment, so no record is shared
 * between them.
 */
package com.cyvoria.glucosebuddyfree.reminders;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.UI.BaseFragment;
import com.cyvoria.glucosebuddyfree.global.Globals;

public class GB_ReminderTypeFragment extends BaseFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
        LinearLayout base = (LinearLayout)super.onCreateView(inflater, container,savedInstanceState);
        
        // Setup layout and content
        View view = inflater.inflate(R.layout.activity_remindertype,null);

        LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
        content.addView(view);

        this.setTitle("Reminder Types");
        
		// Only the heading gets the app font; the buttons keep the font set in the layout.
		TextView heading =(TextView)view.findViewById(R.id.heading);
		heading.setTypeface(Globals.getInstance().getFont(getParent()));
        
        Button TimeReminder=(Button)view.findViewById(R.id.btnReminder);
        TimeReminder.setOnClickListener(new View.OnClickListener()        
        {
        	public void onClick(View v) 
        	{  
        		// A new GB_TimeReminderFragment is created on each tap, so it starts from its own
        		// defaults.
        		Fragment newFragment = new GB_TimeReminderFragment();
        		getParent().Push(newFragment, true);
        	}
        });
     
        Button Event=(Button)view.findViewById(R.id.btnEvent);
        Event.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View v) 
        	{  
        		// GB_EventFragment fills in its default event record because a new instance's
        		// dataLog starts out null.
        		Fragment newFragment = new GB_EventFragment();
        		getParent().Push(newFragment);
        	}
        });
        
        Button Cancel=(Button)view.findViewById(R.id.btnCancel);
        Cancel.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View v) {  }
        });
        return base;
	}
}
