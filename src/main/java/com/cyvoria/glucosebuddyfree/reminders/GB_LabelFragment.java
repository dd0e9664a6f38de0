/*
 * Lets the user edit the text label of a reminder record handed in through setDataLog. A
 * TextWatcher writes every change straight into dataLog.notification_text, so the screen that
 * pushed this one sees the edit at once. Done replaces an empty label with "Check BG", hides the
 * keyboard and pops back. setDataLog must be called before the view is built, because onCreateView
 * reads dataLog without a null check.
 */
package com.cyvoria.glucosebuddyfree.reminders;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.UI.BaseFragment;
import com.cyvoria.glucosebuddyfree.data.gb.GBNotifications;
import com.cyvoria.glucosebuddyfree.global.Globals;

public class GB_LabelFragment extends BaseFragment 
{
	/**
	 * Record owned by the screen that pushed this one; it is edited in place and never copied.
	 */
	GBNotifications dataLog = null;
	EditText txtLabel =null;
	
	public GBNotifications getDataLog() {
		return dataLog;
	}

	public void setDataLog(GBNotifications dataLog) {
		this.dataLog = dataLog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
        LinearLayout base = (LinearLayout)super.onCreateView(inflater, container,savedInstanceState);
		
        // Setup layout and content
        View view = inflater.inflate(R.layout.activity_label,null);

        LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
        content.addView(view);

        this.setTitle("Label");
        
		txtLabel=(EditText)view.findViewById(R.id.txt_label);
		txtLabel.setTypeface(Globals.getInstance().getFont(getParent()));
		
		txtLabel.setText(dataLog.notification_text);
		
		// Only afterTextChanged does any work; the other two callbacks are required by
		// TextWatcher.
		txtLabel.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    	dataLog.notification_text=s.toString();
		    }
		    public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		    }
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }
		});
		
        Button add = (Button)inflater.inflate(R.layout.bar_button, null);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,Globals.getInstance().convertToPixels(32, getParent()));
        lp2.setMargins(5, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
        add.setLayoutParams(lp2);
        add.setText("Done");
        add.setBackgroundResource(R.drawable.ic_button_gradient_blue);
        navigationBar.getRightItem().addView(add);
        add.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
        	// An empty label is replaced by the same "Check BG" default used for new event
        	// reminders, so the stored text is never empty.
        	if (dataLog.notification_text.length() <1)
        	  dataLog.notification_text = "Check BG";
            // The keyboard is hidden before the pop; otherwise it could stay on screen over the
            // previous form.
            InputMethodManager imm = (InputMethodManager)getParent().getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(txtLabel.getWindowToken(), 0);
        	getParent().Pop();
          }
        });

        return base;
	}
}
