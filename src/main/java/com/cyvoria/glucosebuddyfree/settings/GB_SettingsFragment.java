/*
 * Shows the settings menu as a list whose groups are all expanded and can't be collapsed, and acts
 * on child taps. The account and support rows open a notice or a support email. The units rows
 * open picker dialogs whose results are stored through Globals and then redrawn by refreshing the
 * adapter. The target range row pushes its own fragment, and the log row opens an export menu. A
 * chosen export span loads GBLogs rows from Database, generateCSV turns them into text, and
 * sendCSVEmail writes export.csv to external storage and hands it to a send intent.
 */
package com.cyvoria.glucosebuddyfree.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import androidx.fragment.app.Fragment;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.UI.BaseFragment;
import com.cyvoria.glucosebuddyfree.common.MyFilter;
import com.cyvoria.glucosebuddyfree.data.Database;
import com.cyvoria.glucosebuddyfree.data.gb.GBLogs;
import com.cyvoria.glucosebuddyfree.global.Globals;
import com.cyvoria.glucosebuddyfree.myinfo.IMyInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GB_SettingsFragment extends BaseFragment {
	/**
	 * Created by refreshData; the unit dialogs' callbacks call notifyDataSetChanged on it so a
	 * changed setting reappears in its row.
	 */
	private MoreAdapter adapter = null;
	ExpandableListView mainMenu = null;
	//categories
	private String groups[] = { "Account Info", "Get Support", "Email Logs", "Tracking Units",
			"Target Range", };

	//subcategories of each category
	private String[][] children = {
			{ "Account Info", "Sync All Logs" },

			{ "Email Support" },

			{ "Email Log Entries" },

			{ "BG Tracking Units", "Weight/Height Tracking units" },
			{ "BG Target Range" },
	};

	/**
	 * Detail text indexed by group and child position like children, all empty; getChildView reads
	 * it only for groups 0 to 2 and takes live values from Globals for groups 3 and 4.
	 */
	private String[][] childData = {
			{ "", "" },
			{ "" },
			{ "" },
			{ "", "" },

			{ "", "" },
			{ "" },
	};

	/**
	 * Export menu opened from the Email Log Entries row, and by long-press on list rows since
	 * mainMenu is registered for context menus; item ids 0 to 4 are the keys onContextItemSelected
	 * switches on.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle("Export Options");
		menu.add(0, 0, 0, "7D");
		menu.add(0, 1, 0, "14D");
		menu.add(0, 2, 0, "30D");
		menu.add(0, 3, 0, "90D");
		menu.add(0, 4, 0, "All");
	}

	/**
	 * Maps the chosen id to a span ending at toDate, loads the logs in it and emails them as CSV.
	 * For example, id 2 asks getFromDate for 30 days before toDate, and id 4 starts at new
	 * Date(0), the epoch, so every log up to toDate is included.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Date fromDate;
		Date toDate;
		ArrayList<GBLogs> arrayValues = null;

		Database DB = new Database(getParent());
		// toDate is derived from the current time by Globals; fromDate comes from getFromDate with
		// unit "D" and a negative count, defaulting to the 7-day span.
		toDate = Globals.getInstance().getToDate(new Date(), getParent());
		fromDate = Globals.getInstance().getFromDate(toDate, "D", -7);
		GBLogs dataLog = new GBLogs();

		if( item.getItemId() == 0 ){ //"7D"
			 fromDate = Globals.getInstance().getFromDate(toDate, "D", -7);
			 arrayValues =  dataLog.getHistoryData(fromDate, toDate, DB);
		}
		
		else if (item.getItemId() == 1 ){ //"14D"
			 fromDate = Globals.getInstance().getFromDate(toDate, "D", -14);
			 arrayValues = dataLog.getHistoryData(fromDate, toDate, DB);
		}
		
		else if (item.getItemId() == 2 ){ //"30D"
			 fromDate = Globals.getInstance().getFromDate(toDate, "D", -30);
			 arrayValues = dataLog.getHistoryData(fromDate, toDate, DB);
		}
		
		else if (item.getItemId() == 3 ){ //"90D"
			 fromDate = Globals.getInstance().getFromDate(toDate, "D", -90);
			 arrayValues = dataLog.getHistoryData(fromDate, toDate, DB);
		}
		
		else if (item.getItemId() == 4 ){ //"All"
			 fromDate = new Date(0);
			 arrayValues = dataLog.getHistoryData(fromDate, toDate, DB);
		}
		
		// The rows are already held in arrayValues, so the database is released before the file is
		// written and sent.
		DB.dispose();
		sendCSVEmail(arrayValues);
		

		// Returning true reports the menu selection as consumed.
		return true;
	}



/**
 * Writes the CSV to export.csv in the data_path directory of external storage, then starts an
 * ACTION_SEND with that file as EXTRA_STREAM. u1 is set only once the file has opened; if storage
 * isn't writable or opening fails, the intent is still sent, with a null stream. Write and close
 * errors are only printed.
 */
void sendCSVEmail(ArrayList<GBLogs> historyData) {
		Uri u1 = null;
		// Generate .csv:
		String data = generateCSV(historyData);

		File root = Environment.getExternalStorageDirectory();
		if (root.canWrite()) {
			// mkdir creates a single level, so the glucose_root_path directory is made first in
			// case data_path lies beneath it.
			String dirPath = root.getAbsolutePath() + File.separator
					+ getResources().getString(R.string.glucose_root_path);

			File projDir = new File(dirPath);
			if (!projDir.exists()) {
				projDir.mkdir();
			}
			dirPath = root.getAbsolutePath() + File.separator
					+ getResources().getString(R.string.data_path);

			projDir = new File(dirPath);
			if (!projDir.exists()) {
				projDir.mkdir();
			}

			// Same name on each export, so a new export replaces the previous file.
			File csvFile = new File(projDir, "export.csv");
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(csvFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (out != null) {
				try {
					// getBytes encodes with the platform default charset.
					out.write(data.getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					// Close runs in its own try, so the stream is closed even when the write
					// threw.
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				u1 = Uri.fromFile(csvFile);
			}
		}


		// Use ACTION_SEND
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Export Data");
		sendIntent.putExtra(Intent.EXTRA_STREAM, u1);
		sendIntent.setType("text/html");
		startActivity(sendIntent);
	}

	/**
	 * Builds the CSV text: one header line, then one line per log in list order. Values are
	 * joined by commas, and text fields holding commas, quotes or line breaks are quoted.
	 */
	String generateCSV( ArrayList<GBLogs> historyData )
	{
		GBLogs row;
		// Needs a non-null list; an empty one yields just the header line.
		int rowCount=historyData.size();
		StringBuilder data = new StringBuilder();
		data.append("Date,Time,Type,Event,Name,Value,Units,Notes\n");
		for(int i=0;i<rowCount; i++){
			row = historyData.get(i);
			// BG rows are changed on the GBLogs object itself. When the units match "Mg/DL",
			// ignoring case, log_value is replaced by mmolL_mgdL's result and unit becomes mg/dL.
			// Otherwise the value is kept and unit becomes mmol/L.
			if (row.dataType == Globals.BG) {
				if (Globals.getInstance().getBGUnits(getParent()).equalsIgnoreCase("Mg/DL")){
					row.log_value=Globals.getInstance().mmolL_mgdL(row.log_value);
					row.unit= "mg/dL";
				}else{
					row.unit= "mmol/L";
				}
			}
			
			data.append(Globals.getInstance().getFormatedDateString(row.reading_on, "MM/dd/yyyy")+",");
			// With the standard date pattern, HH is the 24-hour clock.
			data.append(Globals.getInstance().getFormatedDateString(row.reading_on, "HH:mm")+",");
			
			// A dataType matching none of these five constants appends no Type field, so that line
			// has one column fewer.
			if(row.dataType==Globals.BG)	data.append("BG,");
			else if(row.dataType==Globals.MEDS) data.append("Meds,");
			else if(row.dataType==Globals.FOOD) 	data.append("Food,");
			else if(row.dataType==Globals.ACT) data.append("Activity,");				
			else if(row.dataType==Globals.A1C) data.append("A1C,");
			
			// Free-text fields go through csvField; the Units field is appended as is.
			data.append(csvField(row.event)+",");
			data.append(csvField(row.name)+",");
			// One decimal with a decimal point, e.g. 120 prints as 120.0.
			data.append(String.format(Locale.US, "%.1f", row.log_value)+",");
			data.append(row.unit+",");
			
			data.append(csvField(row.notes)+"\n");
			
		}
		return data.toString();

	}

	/**
	 * Quotes a value only when it holds a comma, quote or line break, doubling any inner quotes.
	 * For example, said "hi", ok becomes "said ""hi"", ok", while fasting stays unquoted. A null
	 * value becomes the text null via String.valueOf.
	 */
	private static String csvField(Object value) {
		String s = String.valueOf(value);
		if (s.contains(",") || s.contains("\"") || s.contains("\n") || s.contains("\r")) {
			return "\"" + s.replace("\"", "\"\"") + "\"";
		}
		return s;
	}

	/**
	 * Inflates activity_myinfo into the base layout's content area, wires child taps by group and
	 * child position, registers the list for the export context menu, and then fills it through
	 * refreshData.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		LinearLayout base = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
		View view =  inflater.inflate(R.layout.activity_myinfo, null);
		LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
		content.addView(view);
		mainMenu = (ExpandableListView) view.findViewById(R.id.listview_myinfo);

		mainMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
				// Account Info shows only a notice dialog; its OK button has no listener, so it
				// just closes the dialog.
				if (groupPosition == 0){//"Account Info"
					AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				    builder.setTitle("Glucose Buddy");
				    builder.setMessage("Syncing with \n www.sync-service.example will come in a future update. Stay tuned."); 
				    builder.setIcon(android.R.drawable.ic_dialog_info); 
					builder.setPositiveButton("OK", null);
					builder.show();

				}else if( groupPosition == 1 ){ //"Get Support"
					String versionName;
				    try {
						// The version for the support email comes from the installed package; if
						// the lookup fails, the BUNDLE_VERSION string resource is used.
						versionName = getParent().getPackageManager().getPackageInfo(getParent().getPackageName(), 0).versionName;
					} 
				    catch (PackageManager.NameNotFoundException e) {
				    	versionName = getString(R.string.BUNDLE_VERSION);
					}

					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/html");
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Glucose Buddy Android Support: " + Globals.getInstance().getFormatedDateString(new Date(), "MM/dd/yyyy"));
					emailIntent.putExtra(Intent.EXTRA_TEXT, "GB v" + versionName);
					
					startActivity(Intent.createChooser(emailIntent, "Export"));
				}
				else if( groupPosition == 2 ){ //"Email Log Entries"
					// Shows the menu built in onCreateContextMenu; this relies on
					// registerForContextMenu having been called on mainMenu, which holds this
					// child row.
					v.showContextMenu();
				} 					
				else if( groupPosition == 3 && childPosition == 0){ //Tracking Units [BG]
					// The dialog is seeded with the current BG units so that option starts
					// checked; on Set, the chosen string is saved and notifyDataSetChanged makes
					// getChildView show it.
					GB_Settings_BG_Tracking_Dialogue newFragment = new GB_Settings_BG_Tracking_Dialogue ();
					
					newFragment.setMyInfoListner(new IMyInfo() {

						@Override
						public void MyInfo_onSet(String val) {
							Globals.getInstance().setBGUnits(getParent(), val);
							adapter.notifyDataSetChanged();
						}

						@Override
						public void MyInfo_onCancel() {
						}
					});
					newFragment.setValue(Globals.getInstance().getBGUnits(getParent()));

					getParent().showDialog(newFragment);
					
				}else if( groupPosition == 3 && childPosition == 1){ //Tracking Units [Weight/height]
					GB_Settings_WTHeight_Tracking_Dialogue newFragment = new GB_Settings_WTHeight_Tracking_Dialogue ();

					newFragment.setMyInfoListner(new IMyInfo() {

						@Override
						public void MyInfo_onSet(String val) {
							Globals.getInstance().setWTHeightUnits(getParent(), val);
							adapter.notifyDataSetChanged();
						}

						@Override
						public void MyInfo_onCancel() {
						}
					});
					String x;
					// A stored value of SI, in any case, preselects the metric label; any other
					// value preselects the US label. Whatever string comes back in MyInfo_onSet is
					// passed unchanged to setWTHeightUnits.
					if (Globals.getInstance().getWTHeightUnits(getParent()).equalsIgnoreCase("SI"))
					{
						x = "SI (kg/cm)";
					}else{
						x="US (lb/ft-inch)";
					}
					newFragment.setValue(x);

					getParent().showDialog(newFragment);
					
				}else if( groupPosition == 4 && childPosition == 0){ //Target Range
					Fragment newFragment = new GB_Settings_TargetRangeFragment();
					// The target range is edited on its own pushed screen rather than in a dialog.
					getParent().Push(newFragment, true);
				}
				
				return false;
			}
		});
		mainMenu.setVerticalFadingEdgeEnabled(false);
		setTitle("Settings");
		// Needs mainMenu already assigned above; a long-press on any row then also opens the
		// export menu.
		registerForContextMenu(mainMenu);
		refreshData();

		return base;
	}
	/**
	 * Attaches a fresh adapter, blocks collapsing, then expands every group, so all rows stay
	 * visible.
	 */
	private void refreshData(){
		//expandable
		adapter = new MoreAdapter();

		mainMenu.setVerticalFadingEdgeEnabled(false);

		mainMenu.setAdapter(adapter);
		mainMenu.setTextFilterEnabled(true);

		mainMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {

				// An expanded group consumes the click, so it can't collapse; a collapsed group
				// returns false and the list expands it as usual.
				if (parent.isGroupExpanded(groupPosition)) {
					return true; // This way the expander cannot be collapsed

				} else {
					return false;
				}
			}
		});

		// Runs after setAdapter, since the groups exist only once the adapter is attached.
		for (int i = 0; i < groups.length; i++) {
			mainMenu.expandGroup(i);
		}
	}
	/**
	 * Serves the fixed groups and children arrays, using group and child positions as plain array
	 * indices; a child row's detail comes either from childData or from current Globals settings.
	 */
	class MoreAdapter extends BaseExpandableListAdapter implements Filterable {
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return children[groupPosition][childPosition];
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return children[groupPosition].length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return groups.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Builds a full-width TextView row with its height from convertToPixels(44), the app font,
		 * 16 text size, no padding and text centred vertically at the left.
		 */
		public TextView getGenericView() {
			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					Globals.getInstance().convertToPixels(44,getParent()));

			TextView textView = new TextView(getParent());
			textView.setLayoutParams(lp);
			textView.setTypeface(Globals.getInstance().getFont(textView.getContext()));
			textView.setTextSize(16);
			textView.setTextColor(R.color.label);
			// Center the text vertically
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Set the text starting position
			textView.setPadding(0, 0, 0, 0);

			return textView;
		}
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Reuses convertView when the list passes one back and inflates group_header_simple
			// only for new rows; the title and font are set on every call because a recycled view
			// still shows an older group's text.
			View row = convertView;

			//convertView is the recycle format of views like in table view
			if (row == null) {
				row = getParent().getLayoutInflater()
						.inflate(R.layout.group_header_simple, null);
			}

			TextView title = (TextView) row.findViewById(R.id.group_header_simple_title);
			title.setTypeface(Globals.getInstance().getFont(title.getContext()));

			title.setText(getGroup(groupPosition).toString());

			return row;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
		@Override
		public View getChildView(int groupPosition, final int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			View row = convertView;
			MoreItemWrapper wrapper;

			// New rows get a MoreItemWrapper stored as the view's tag, and recycled rows take it
			// back from the tag, so each row view looks up its text views once.
			if (row == null) {
				row = getParent().getLayoutInflater().inflate(R.layout.cell_gradient_simple_2, null);
				wrapper = new MoreItemWrapper(row);
				row.setTag(wrapper);
			}else{
				wrapper = (MoreItemWrapper) row.getTag();
			}

			// Units and range rows read their detail from Globals on every bind, which is why
			// notifyDataSetChanged alone refreshes them after a dialog saves a value.
			if( groupPosition == 3 && childPosition == 0 ){ //Tracking Units [BG]
				wrapper.populateFrom(children[groupPosition][childPosition],
						Globals.getInstance().getBGUnits(getParent()));
			}else if( groupPosition == 3 && childPosition == 1 ){ //Tracking Units [Weight/height]
				wrapper.populateFrom(children[groupPosition][childPosition],
						Globals.getInstance().getWTHeightUnits(getParent()));

			}else if( groupPosition == 4){ //Target Range
				wrapper.populateFrom(children[groupPosition][childPosition],
						getBgRange());
			}
			else {
				wrapper.populateFrom(children[groupPosition][childPosition], childData[groupPosition][childPosition]);
			}

			row.setBackgroundResource(R.drawable.ic_cell_gradient_middle);


			return row;
		}

		@Override
		public Filter getFilter() {
			return new MyFilter();
		}
		
		/**
		 * Formats the stored target range with the upper bound first. With mmol/L, both bounds
		 * keep one decimal, so upper 10.0 and lower 4.0 give "10.0-4.0". With mg/DL in any case,
		 * both go through mmolL_mgdL and print with no decimals. String.format uses the default
		 * locale, so the decimal separator follows device settings.
		 */
		public String getBgRange() {
	        float fUpper;
	        float fLower;
	        String formatVal="%.1f";
	        
	        fUpper = Globals.getInstance().getBGUpper(getParent());
	        fLower = Globals.getInstance().getBGLower(getParent());

	       	if (Globals.getInstance().getBGUnits(getParent()).equalsIgnoreCase("Mg/DL")) {
	        	fUpper = Globals.getInstance().mmolL_mgdL(fUpper);
	        	fLower = Globals.getInstance().mmolL_mgdL(fLower);
	        	formatVal="%.0f";
	        }        
		
	        return String.format(formatVal + "-" + formatVal,  fUpper, fLower);

		}
	}

	/**
	 * View holder for one child row; its title and detail TextViews are found on first use and
	 * then cached.
	 */
	class MoreItemWrapper {
		private TextView title = null;
		private TextView Desc = null;
		private View row = null;

		public MoreItemWrapper(View r) {
			row = r;
		}

		public void populateFrom(String r, String desc) {
			getTitle().setText(r);
			getDesc().setText(desc);
		}
		
		/**
		 * Takes the font from title's context, so getTitle must have run first;
		 * populateFrom(String, String) calls it before this.
		 */
		TextView getDesc() {
			if (Desc == null) {
				Desc = (TextView) row.findViewById(R.id.cell_gradient_simple_detail);
				Desc.setTypeface(Globals.getInstance().getFont(title.getContext()));
			}

			
			return (Desc);
		}

		/**
		 * Sets only the title, leaving whatever detail text a recycled row already shows.
		 */
		public void populateFrom(String r) {
			getTitle().setText(r);
		}

		TextView getTitle() {
			if (title == null) {
				title = (TextView) row.findViewById(R.id.cell_gradient_simple_title);
				title.setTypeface(Globals.getInstance().getFont(title.getContext()));
			}

			return (title);
		}

	}

}
