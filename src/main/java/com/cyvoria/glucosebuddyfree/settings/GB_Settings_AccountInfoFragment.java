/*
 * Builds the account screen inside the base fragment's content area. It shows a username field and
 * a password field with length hints, each row tagged with its index (0, 1) and given the top or
 * bottom cell background. Below them come an explanation text and a button that pushes
 * GB_Settings_JoinUsFragment on the host activity.
 */
package com.cyvoria.glucosebuddyfree.settings;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.UI.BaseFragment;
import com.cyvoria.glucosebuddyfree.global.Globals;

public class GB_Settings_AccountInfoFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base view from the superclass must be a LinearLayout holding R.id.content, and this
		// screen's layout is added into it, the same way GB_SettingsFragment builds its view.
		LinearLayout base = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
		View view =  inflater.inflate(R.layout.activity_accountinfo, null);
		LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
		content.addView(view);
		setTitle("Account Info");

		// First Row: Username
		TableRow row1 = (TableRow) view.findViewById(R.id.txtrow1);
		row1.setTag(0);
		EditText txt = (EditText) view.findViewById(R.id.cell_gradient_simple_editaccount1);
		txt.setTypeface(Globals.getInstance().getFont(getParent()));
		txt.setHint("Username (3 - 40 characters)");

		row1.setBackgroundResource(R.drawable.ic_cell_gradient_top);

		TableRow row2 = (TableRow) view.findViewById(R.id.txtrow2);
		row2.setTag(1);
		EditText lblNotes = (EditText) view.findViewById(R.id.cell_gradient_simple_editaccount2);
		lblNotes.setTypeface(Globals.getInstance().getFont(getParent()));
		lblNotes.setHint("Password (6 - 40 characters)");
		row2.setBackgroundResource(R.drawable.ic_cell_gradient_bottom);

		TextView detail = (TextView)view.findViewById(R.id.cell_gradient_simple_detail);
		detail.setTypeface(Globals.getInstance().getFont(getParent()));
		// The explicit \n breaks split the message at fixed points, on top of the TextView's own
		// wrapping.
		detail.setText("Enter your account info above if you \n already have an account.\n If you do not have an account, tap on the \n button below to create one.");
		
		Button CreateAccount = (Button)view.findViewById(R.id.buttonCreate);
		CreateAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment newFragment = new GB_Settings_JoinUsFragment();
				getParent().Push(newFragment);

			}

		});

		return base;
	}	

}
