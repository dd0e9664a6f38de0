/*
 * Edits a primary and a secondary email address held as one comma-joined string. setValue splits
 * that string into the two fields that onCreateView loads into its edit boxes, so it must run
 * before the view is built for them to be prefilled. Set checks each non-empty box against the
 * platform email pattern and shows an alert on the first bad one. Otherwise it joins both boxes,
 * passes the result to the listener and dismisses. Cancel only notifies the listener and
 * dismisses.
 */
package com.cyvoria.glucosebuddyfree.myinfo;

import android.app.AlertDialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.global.Globals;

/** Dialogue box for entering a primary and a secondary email address
 * */
public class GB_MyInfoEmailDialogue extends DialogFragment {

	String primaryEmail;
	String secondaryEmail;
	String value = "";
	protected IMyInfo myInfoListner=null;
	EditText txt = null;;
	EditText detail = null;
	TextView desc = null;

	public GB_MyInfoEmailDialogue() {
		// Kept when the phone turns, so Set still reaches the listener that My Info gave it.
		this.setRetainInstance(true);
	}

	public String getValue() {
		return value;
	}
	public void setValue(String p_value) {
		String[] email = p_value.split(",");
		if(email.length>0) primaryEmail = email[0];
		if(email.length>1) secondaryEmail = email[1];
		// Kept in the same comma form that Set passes to the listener.
		value = p_value;
	}
	public IMyInfo getMyInfoListner() {
		return myInfoListner;
	}
	public void setMyInfoListner(IMyInfo myInfoListner) {
		this.myInfoListner = myInfoListner;
	}	

	public View onCreateView(LayoutInflater inflater, ViewGroup  container, Bundle savedInstanceState) {	        
		super.onCreateView(inflater, container, savedInstanceState);
		getDialog().setTitle("Please select ");
		View rootView = inflater.inflate(R.layout.email_gradient, null);

		// Gradient Cell One
		txt = (EditText)rootView.findViewById(R.id.myemail_gradient1);
		txt.setTypeface(Globals.getInstance().getFont(getActivity()));
		// Shows whatever setValue last stored, so a dialog built without setValue shows no preset
		// text.
		txt.setText(primaryEmail);
		txt.setBackgroundResource(R.drawable.ic_cell_gradient_top);

		// Gradient Cell Two
		detail = (EditText)rootView.findViewById(R.id.myemail_gradient2);
		detail.setTypeface(Globals.getInstance().getFont(getActivity()));
		detail.setText(secondaryEmail);
		detail.setBackgroundResource(R.drawable.ic_cell_gradient_bottom);

		// Description 
		desc = (TextView)rootView.findViewById(R.id.myemail_desc);
		desc.setTypeface(Globals.getInstance().getFont(getActivity()));
		desc.setText("Adding an email address will allow you to send a copy of your log entries to yourself \n or your doctor/diabetes educator."); 

		//Other controls
		Button Set = (Button)rootView.findViewById(R.id.buttonSet);
		Button Cancel = (Button)rootView.findViewById(R.id.buttonCancel);

		/**On click listener for allowing user to select  Email 
		 * */
		Set.setOnClickListener(new View.OnClickListener() {        	
			@Override
			public void onClick(View v) {
				String primaryText = txt.getText().toString();
				// Empty boxes are accepted, so an address can be cleared; only typed text must
				// pass isEmailValid.
				if (primaryText.length() > 0 && !isEmailValid(primaryText))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Glucose Buddy");
					builder.setMessage("Please enter valid email address");
					builder.setIcon(android.R.drawable.ic_dialog_info);
					// The OK button has no handler, so the alert just closes and this dialog stays
					// open with the text kept for correction.
					builder.setPositiveButton("OK", null);
					builder.show();
				}
				else
				{
					String secondaryText = detail.getText().toString();
					if (secondaryText.length() > 0 && !isEmailValid(secondaryText))
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle("Glucose Buddy");
						builder.setMessage("Please enter valid email address");
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setPositiveButton("OK", null);
						builder.show();
					}
					else
					{
						value = primaryText + "," + secondaryText; 
						if (myInfoListner != null) myInfoListner.MyInfo_onSet(value);
						dismiss();
					}
				}
			}
		});
		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myInfoListner != null) myInfoListner.MyInfo_onCancel();
				dismiss();			
			}
		});
		return rootView;
	}	

	boolean isEmailValid(CharSequence email) {
		// matches() needs the whole text to fit the pattern, so an address with extra words around
		// it fails.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
