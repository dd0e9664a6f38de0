/*
 * On-screen numeric keypad bound to views in a given keyboard layout. Every digit, delete and
 * point button shares onButtonClick, which edits the EditText given to setTextField and reads each
 * button's tag as its key. A single-choice list beside the keys picks an event string from
 * pickerData and keeps it in selectedEvent. setEnabled shows or hides a covering panel, and
 * setDecimal shows or hides the point key. The one-argument constructor binds no views, so those
 * setters and setSelectedEvent need the three-argument constructor.
 */
package com.cyvoria.glucosebuddyfree.common;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvoria.glucosebuddyfree.R;

import java.util.ArrayList;

public class GB_Keyboard {
	ListView mainMenu = null;
	Button btn_decimal = null;
	/**
	 * Visible while the keyboard is disabled and gone while it is enabled, as set by setEnabled.
	 */
	View enable_panel = null;
	Boolean enabled = false;
	String selectedEvent = null;
	private Context myContext = null;
	private ArrayList<String> pickerData = null;
	private EditText textField = null;
	private boolean decimal = false;

	public GB_Keyboard(Context context) {
		this.myContext = context;
	}

	public GB_Keyboard(Context context, View viewKeyBoard, ArrayList<String> data) {

		this.myContext = context;
		pickerData = data;

		enable_panel = viewKeyBoard.findViewById(R.id.disable_panel);
		mainMenu = (ListView) viewKeyBoard.findViewById(R.id.keyboard_select);
		mainMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position indexes pickerData directly, so the adapter must list the
				// items in the same order.
				selectedEvent = pickerData.get(position);
			}
		});
		mainMenu.setAdapter(new selectAdapter(myContext, data));

		Button btn = (Button) viewKeyBoard.findViewById(R.id.Button0);
		btn.setOnClickListener(onButtonClick);

		Button btn1 = (Button) viewKeyBoard.findViewById(R.id.Button1);
		btn1.setOnClickListener(onButtonClick);

		Button btn2 = (Button) viewKeyBoard.findViewById(R.id.Button2);
		btn2.setOnClickListener(onButtonClick);

		Button btn3 = (Button) viewKeyBoard.findViewById(R.id.Button3);
		btn3.setOnClickListener(onButtonClick);

		Button btn4 = (Button) viewKeyBoard.findViewById(R.id.Button4);
		btn4.setOnClickListener(onButtonClick);

		Button btn5 = (Button) viewKeyBoard.findViewById(R.id.Button5);
		btn5.setOnClickListener(onButtonClick);

		Button btn6 = (Button) viewKeyBoard.findViewById(R.id.Button6);
		btn6.setOnClickListener(onButtonClick);

		Button btn7 = (Button) viewKeyBoard.findViewById(R.id.Button7);
		btn7.setOnClickListener(onButtonClick);

		Button btn8 = (Button) viewKeyBoard.findViewById(R.id.Button8);
		btn8.setOnClickListener(onButtonClick);

		Button btn9 = (Button) viewKeyBoard.findViewById(R.id.Button9);
		btn9.setOnClickListener(onButtonClick);

		Button btn10 = (Button) viewKeyBoard.findViewById(R.id.Button0);
		btn10.setOnClickListener(onButtonClick);

		Button btn11 = (Button) viewKeyBoard.findViewById(R.id.Button_del);
		btn11.setOnClickListener(onButtonClick);

		btn_decimal = (Button) viewKeyBoard.findViewById(R.id.Button_dot);
		btn_decimal.setOnClickListener(onButtonClick);

		// Only the first row is checked on screen; selectedEvent stays null until a row is clicked
		// or setSelectedEvent is called.
		mainMenu.setItemChecked(0, true);

	}

	public String getSelectedEvent() {
		return selectedEvent;
	}

	public void setSelectedEvent(String selectedEvent) {
		this.selectedEvent = selectedEvent;
		// The row is found with indexOf; a string not in pickerData is still stored but gives
		// index -1.
		mainMenu.setItemChecked(pickerData.indexOf(selectedEvent), true);
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
		if (enabled) {
			enable_panel.setVisibility(View.GONE);
		} else {
			enable_panel.setVisibility(View.VISIBLE);
		}
	}

	public View.OnClickListener onButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String newString = "";
			boolean textChanged = false;
			if (getTextField() != null) {
				// Each button's tag is its key, so every bound button needs a tag. "Del" drops the
				// last character and does nothing on empty text. "." adds a point only if there is
				// none yet, and turns empty text into "0.". Any other tag is appended as is. For
				// example, "12" then . gives "12.", then 5 gives "12.5", and a second . leaves it
				// unchanged.
				if (v.getTag().toString().equalsIgnoreCase("Del")) {
					if (getTextField().getText().toString().length() > 0) {
						textChanged = true;
						newString = getTextField().getText().toString().substring(0, getTextField().getText().toString().length() - 1);
					}

				} else if (v.getTag().toString().equalsIgnoreCase(".")) {

					if (!getTextField().getText().toString().contains(".")) {
						textChanged = true;
						if (getTextField().getText().toString().length() < 1) {
							newString = "0.";
						} else {
							newString = getTextField().getText().toString() + v.getTag().toString();

						}

					}

				} else {
					newString = getTextField().getText().toString() + v.getTag().toString();
					textChanged = true;
				}
				// setText runs only on a real change, so a refused point, or a delete on empty
				// text, leaves the field untouched.
				if (textChanged) {
					getTextField().setText(newString);
				}

			}

		}
	};

	public EditText getTextField() {
		return textField;
	}

	public void setTextField(EditText textField) {
		this.textField = textField;
	}

	public boolean isDecimal() {
		return decimal;
	}

	public void setDecimal(boolean decimal) {
		this.decimal = decimal;

		// This only shows or hides the point key; onButtonClick does not read decimal.
		if (decimal) {
			btn_decimal.setVisibility(View.VISIBLE);
		} else {
			btn_decimal.setVisibility(View.INVISIBLE);
		}

	}
}
