/*
 * Edits the blood-glucose target range. On creation it reads the stored upper and lower limits,
 * which are kept in mmol/L. When mg/dL is the selected unit it converts them for display, then
 * formats both into the two fields. A Save button added to the navigation bar validates the text
 * and converts back to mmol/L when needed. It then stores both limits through Globals and pops the
 * screen. The two EditText fields are shared between onCreateView and the click handler, so the
 * handler relies on the view having been created.
 */
package com.cyvoria.glucosebuddyfree.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.UI.BaseFragment;
import com.cyvoria.glucosebuddyfree.global.Globals;

public class GB_Settings_TargetRangeFragment extends BaseFragment{

	/**
	 * Kept as fields because the Save listener reads them after onCreateView has returned.
	 */
	EditText sysUpperTxt;
	EditText sysLowerTxt;
	
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		    	
		    	LinearLayout base = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
				View view = inflater.inflate(R.layout.activity_gb_target_range, null);
		    	LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
		    	content.addView(view);
				setTitle("BG Target Range");
				
				TextView title= (TextView)view.findViewById(R.id.cell_Sys_title);
				title.setTypeface(Globals.getInstance().getFont(getParent()));
		
				TextView title1= (TextView)view.findViewById(R.id.cell_sys_upper_title);
				title1.setTypeface(Globals.getInstance().getFont(getParent()));
		
				TextView title2= (TextView)view.findViewById(R.id.cell_sys_lower_title);
				title2.setTypeface(Globals.getInstance().getFont(getParent()));
			
				sysUpperTxt= (EditText)view.findViewById(R.id.cell_sys_upper_text);
				sysLowerTxt= (EditText)view.findViewById(R.id.cell_sys_lower_text);
			
				// One decimal place is the default, used for mmol/L; the mg/dL branch switches it
				// to whole numbers.
				String format = "%.1f";
				
				float bgUpper = Globals.getInstance().getBGUpper(getParent());
				float bgLower = Globals.getInstance().getBGLower(getParent());
				
				// The unit is compared case-insensitively, and any value other than "mg/dL" is
				// treated as mmol/L. Example: a stored upper limit is passed through mmolL_mgdL
				// and shown with "%.0f", so it appears rounded to a whole number.
				if (Globals.getInstance().getBGUnits(getParent()).equalsIgnoreCase("mg/dL"))
				{
					format = "%.0f";
					bgUpper = Globals.getInstance().mmolL_mgdL(bgUpper);
					bgLower = Globals.getInstance().mmolL_mgdL(bgLower);
					
				}
				else
				{
					
					// Only the mmol/L branch enables the decimal flag. The mg/dL branch keeps the
					// input type the layout sets, which matches the whole-number display.
					sysUpperTxt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					sysLowerTxt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				}
				
				// String.format uses the default locale, so the text may contain a comma as the
				// decimal separator. The Save handler turns ',' into '.' before parsing, so such
				// text still parses.
				sysUpperTxt.setText(String.format(format, bgUpper));
				sysLowerTxt.setText(String.format(format, bgLower));
				
				Button done = (Button)inflater.inflate(R.layout.bar_button,null);
			    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32,getParent()));
				lp1.setMargins(0, 0, Globals.getInstance().convertToPixels(5,getParent()), 0);
				done.setLayoutParams(lp1);
				
			    done.setText("Save");
			    // navigationBar comes from BaseFragment and must exist once super.onCreateView has
			    // run.
			    navigationBar.getRightItem().addView(done);
				registerForContextMenu(done);
			    
			    done.setOnClickListener(new View.OnClickListener() {
			    	 public void onClick(View a) {
		  		 
			    		// Hides the keyboard using the upper field's window token before any
			    		// check, so it is hidden on both the error paths and the success path.
			    		InputMethodManager imm = (InputMethodManager)getParent().getSystemService(Context.INPUT_METHOD_SERVICE);
			    		imm.hideSoftInputFromWindow(sysUpperTxt.getWindowToken(), 0);
			    		
			    		// Empty fields are rejected here. Text that is not a number is rejected at
			    		// the parse below.
			    		if (sysUpperTxt.getText().length()<1)
				    	 {  
					  		 AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				
							  builder.setTitle("Error");
							  builder.setMessage("Please enter valid upper  range.");
							  builder.setIcon(android.R.drawable.ic_dialog_alert);
							  builder.setPositiveButton("OK", null);
							  builder.show();
				    	 }
			    		else if (sysLowerTxt.getText().length()<1)
				    	 {  
					  		 AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				
							  builder.setTitle("Error");
							  builder.setMessage("Please enter valid lower  range.");
							  builder.setIcon(android.R.drawable.ic_dialog_alert);
							  builder.setPositiveButton("OK", null);
							  builder.show();
				    	 }
			    		else 
			    		{ 
			    			float bgUpper;
			    			float bgLower;
			    			
			    			try {
			    				// Replacing the comma makes "5,5" parse as 5.5. If either parse
			    				// fails, nothing is stored and the handler returns after showing
			    				// the alert.
			    				bgUpper = Float.parseFloat(sysUpperTxt.getText().toString().replace(',', '.'));
			    				bgLower = Float.parseFloat(sysLowerTxt.getText().toString().replace(',', '.'));
			    			} catch (NumberFormatException e) {
			    				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
								  builder.setTitle("Error");
								  builder.setMessage("Please enter valid range.");
								  builder.setIcon(android.R.drawable.ic_dialog_alert);
								  builder.setPositiveButton("OK", null);
								  builder.show();
								  return;
			    			}
			    			
			    			// Only a lower limit strictly above the upper is rejected, so equal
			    			// limits are accepted. Example: upper 180 and lower 70 pass this
			    			// check.
			    			if (bgLower > bgUpper)
			    			{
			    				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
								  builder.setTitle("Error");
								  builder.setMessage("Upper  range cannot be lesser than lower range.");
								  builder.setIcon(android.R.drawable.ic_dialog_alert);
								  builder.setPositiveButton("OK", null);
								  builder.show();
			    			}
			    			
			    			else 
			    			{ 
			    			
			    				// Values are stored in mmol/L
			    				if (Globals.getInstance().getBGUnits(getParent()).equalsIgnoreCase("mg/dL"))
				    			{
				    			
				    				// Both values are converted back so that storage is always in
				    				// mmol/L, whatever unit is displayed.
				    				bgUpper  = Globals.getInstance().mgdL_mmolL(bgUpper);
				    				bgLower  = Globals.getInstance().mgdL_mmolL(bgLower);
				    				
				    			}
			    				
			    				Globals.getInstance().setBGUpper(getParent(), bgUpper);
			    				Globals.getInstance().setBGLower(getParent(), bgLower);
			    				
			    				// After saving, the screen is popped through the host. The next
			    				// time this fragment is created, it reads the stored limits again.
			    				sysUpperTxt.requestFocus();
				    			getParent().Pop();
			    			}
			    			
			    			
			    		}
			    	 }
			     });
				return base;
	 }
}
