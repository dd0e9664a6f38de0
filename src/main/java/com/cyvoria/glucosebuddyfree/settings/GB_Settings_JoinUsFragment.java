/*
 * Builds a sign-up form screen by inflating a form layout into the content area of the base
 * fragment's view. It sets the title and applies the shared font to every label and field, then
 * fills in hints and explanatory text. The form has two groups of table rows, and each group gets
 * top, middle and bottom gradient backgrounds so it reads as one block. The time-zone button opens
 * a picker dialog through the host returned by getParent(). This method reads nothing back from
 * the fields.
 */
package com.cyvoria.glucosebuddyfree.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.UI.BaseFragment;
import com.cyvoria.glucosebuddyfree.global.Globals;

public class GB_Settings_JoinUsFragment extends BaseFragment {

@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// The base view is cast to LinearLayout and must contain a child with id content, because
		// the form is appended there. If the base layout changes, the cast or the lookup fails.
		LinearLayout base = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
    	// With a null root the layout attributes of the form's root element are dropped, and
    	// addView then supplies default LinearLayout params.
    	View view = inflater.inflate(R.layout.activity_joinus, null);
    	LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
    	content.addView(view);
    	setTitle("Join Us");
    	
    	TextView Title = (TextView)view.findViewById(R.id.cell_tit);
    	Title.setTypeface(Globals.getInstance().getFont(getParent()));
    	Title.setText("Tell Us Who You Are");
    	
        
    	// Tags mark a group's first row with 0 and each later row with 1. Nothing in this file
    	// reads them.
    	TableRow row1 = (TableRow)view.findViewById(R.id.txtrow1);
    	row1.setTag(0);
    	
    	EditText txt = (EditText)view.findViewById(R.id.cell_gradient_simple_editaccount1);
    	txt.setTypeface(Globals.getInstance().getFont(getParent()));
		txt.setHint("First Name");
		// The top and bottom drawables pair up so rows 1 and 2 render as one two-row block.
		row1.setBackgroundResource(R.drawable.ic_cell_gradient_top);
		
		TableRow row2 = (TableRow)view.findViewById(R.id.txtrow2);
		row2.setTag(1);
		
		EditText lblNotes = (EditText)view.findViewById(R.id.cell_gradient_simple_editaccount2);
		lblNotes.setTypeface(Globals.getInstance().getFont(getParent()));
    	lblNotes.setHint("Last Name");
    	row2.setBackgroundResource(R.drawable.ic_cell_gradient_bottom);
    	
   
   	    TextView detail = (TextView)view.findViewById(R.id.cell_gradient_simple_detail);
   	    detail.setTypeface(Globals.getInstance().getFont(getParent()));
        detail.setText("To find out who we are, Please go to \n www.sugartracker.example/about.");
    	
    	TableLayout layout = (TableLayout)view.findViewById(R.id.tbl_main1);
    	
	    	// Second block of four rows, given top, middle, middle and bottom backgrounds in that
	    	// order. Every row after the first is tagged 1.
	    	TableRow rowa = (TableRow)view.findViewById(R.id.txtrowa);
	    	rowa.setTag(0);
	    	
	    	EditText txt1 = (EditText)view.findViewById(R.id.cell1);
	    	txt1.setTypeface(Globals.getInstance().getFont(getParent()));
			txt1.setHint("Email (you will need to validate)");
	    	rowa.setBackgroundResource(R.drawable.ic_cell_gradient_top);
			
	    	TableRow rowb = (TableRow)view.findViewById(R.id.txtrowb);
	    	rowb.setTag(1);
	    	
	    	EditText txt2 = (EditText)view.findViewById(R.id.cell2);
	    	txt2.setTypeface(Globals.getInstance().getFont(getParent()));
			txt2.setHint("UserName (3 to 40 characters)");
			rowb.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
	
	    	TableRow rowc = (TableRow)view.findViewById(R.id.txtrowc);
	    	rowc.setTag(1);
			
			EditText txt3 = (EditText)view.findViewById(R.id.cell3);
			txt3.setTypeface(Globals.getInstance().getFont(getParent()));
			txt3.setHint("Password (6 to 40 characters)");
			rowc.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
	
	    	TableRow rowd = (TableRow)view.findViewById(R.id.txtrowd);
	    	rowd.setTag(1);
			
			EditText txt4 = (EditText)view.findViewById(R.id.cell4);
			txt4.setTypeface(Globals.getInstance().getFont(getParent()));
			txt4.setHint("Password Confirmation");
			rowd.setBackgroundResource(R.drawable.ic_cell_gradient_bottom);
			
			
    	TextView desc = (TextView)view.findViewById(R.id.cell_desc);
    	desc.setTypeface(Globals.getInstance().getFont(getParent()));
    	desc.setText("You will use these credentials to sync \n and log in online.");
			
    	
		Button TimeZone = (Button)view.findViewById(R.id.buttontimeZone);
		
		Button Policy = (Button)view.findViewById(R.id.buttonPolicy);
		
		// The label is fixed text set here. It is not derived from any stored setting.
		TimeZone.setText("Eastern Time (US & Canada)");
        TimeZone.setOnClickListener(new View.OnClickListener() {
	    	 public void onClick(View a) {
	    		 
	    		 // Each click creates a new dialog instance, but its zone names sit in a static
	    		 // list that is filled once, so every opening shows the same entries.
	    		 GB_Settings_TimeZoneDialogue newFragment = new GB_Settings_TimeZoneDialogue();
				 getParent().showDialog(newFragment);
				 
	     }
        });
        
        
        Policy.setText("User Policy, Please Read");
        Policy.setOnClickListener(new View.OnClickListener() {
	    	 public void onClick(View a) {
	    		 
	    		
	     }
        });
        
        
        
        TextView timezone = (TextView)view.findViewById(R.id.cell_timezone);
        timezone.setTypeface(Globals.getInstance().getFont(getParent()));
        timezone.setText("Time Zone is used for syncing purposes, \n you may later change it online.");
        
		// Returns the base view rather than the inflated form, so the container receives the
		// navigation frame with the form inside it.
		return base;
	}
	
}
