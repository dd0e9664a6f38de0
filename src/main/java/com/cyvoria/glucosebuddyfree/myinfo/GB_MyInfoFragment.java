/*
 * Shows the user's profile as a three-group list: personal details, diabetes devices, and
 * blood-glucose and food averages. Row labels come from the children table, and each row's value
 * is read live from the shared preferences object loaded from Globals when the view is created.
 * Tapping an editable row opens a matching picker dialog seeded with the current value. Its set
 * callback writes the new value into that object, saves the object back through Globals and calls
 * notifyDataSetChanged so getChildView redraws the row. Averages rows are computed once from the
 * log database in refreshData and open no dialog.
 */
package com.cyvoria.glucosebuddyfree.myinfo;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.cyvoria.glucosebuddyfree.common.DatePickerDialogue;
import com.cyvoria.glucosebuddyfree.common.GB_MyInfoPreferences;
import com.cyvoria.glucosebuddyfree.common.IDatePicker;
import com.cyvoria.glucosebuddyfree.common.MyFilter;
import com.cyvoria.glucosebuddyfree.data.Database;
import com.cyvoria.glucosebuddyfree.data.gb.GBLogs;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GB_MyInfoFragment extends BaseFragment {

	/**
	 * Created in refreshData; every dialog callback calls notifyDataSetChanged on it.
	 */
	private MoreAdapter adapter = null;
	ExpandableListView mainMenu =null;
	/**
	 * Profile values shared by the dialog callbacks and getChildView; each edit mutates this one
	 * object and then saves it whole.
	 */
	GB_MyInfoPreferences data = null;
	/**
	 * Averages from getFoodBGAverage: index 0 is shown as the BG average, and index 1, when
	 * present, as the food average.
	 */
	ArrayList<Float> averages = null;
	
	private String[] groups = {"Personal", "My Tools", "Averages"};
	
	/**
	 * Row labels per group; these indices are the group and child positions that onChildClick and
	 * getChildView branch on, so reordering rows means updating both chains.
	 */
	private String[][] children = { 
		    {"DOB","Gender", "Type", "Height","Weight", "Emails"},
		    {"Primary Meter", "Pump", "CGMS"},
		    {"BG", "Food"}
		 	};
	
	private String[][] childData = { 
		    {
		    "08-Mar-2012 ",
		    "Female ",
		    "Type 2 ", 
		    "0.0 Cm ",
		    "0.0 Kg ",
		    ""
		    }, 
		    {
		     "Other SideKick ",
		     "",
			 ""
			}, 
			{
			 "3.2 mmol/L ",
			 "30.0 grams "
			}
		 	};
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Loaded before the listeners are attached and before refreshData runs, since both read
		// fields of data.
		data = Globals.getInstance().getGBMyInfo(getParent());
		
        // The base fragment's view is used as a frame; the page layout is inflated separately and
        // placed into its content container.
        LinearLayout theView =(LinearLayout)super.onCreateView(inflater, container,savedInstanceState);
        View view1 =inflater.inflate(R.layout.activity_myinfo, null);
 
        LinearLayout linearLayout = (LinearLayout) theView.findViewById(R.id.content);
        linearLayout.addView(view1);
        
		mainMenu = (ExpandableListView) view1.findViewById(R.id.listview_myinfo);
		mainMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
			 
				// Each branch pairs one (group, child) position with one field; group 2, the
				// averages, has no branch, so taps there open nothing.
				if(groupPosition == 0 && childPosition == 0){
					    DatePickerDialogue newFragment = new DatePickerDialogue();
					    newFragment.setDateListener(new IDatePicker() {
							
							@Override
							public void DatePicker_onSet(Date date) {
						        // Stored with the same MM-dd-yyyy pattern used to parse it back
						        // when seeding the picker, so the two patterns must stay equal.
						        data.DOB = Globals.getInstance().getFormatedDateString(date, "MM-dd-yyyy");
						        Globals.getInstance().setGBMyInfo(getParent(), data);
						        adapter.notifyDataSetChanged();	
							}
							
							@Override
							public void DatePicker_onCancel() {
							}
						});
					    newFragment.setCurrentDate(Globals.getInstance().getDateFromString(data.DOB,"MM-dd-yyyy"));
					    getParent().showDialog(newFragment);
				}else if(groupPosition == 0 && childPosition == 1){
					GB_MyInfoGenderPickerDialogue newFragment =  new GB_MyInfoGenderPickerDialogue();
					newFragment.setMyInfoListner(new IMyInfo() {
						
						@Override
						public void MyInfo_onSet(String val) {
							data.gender = val;
					        Globals.getInstance().setGBMyInfo(getParent(), data);
							adapter.notifyDataSetChanged();
						}
						
						@Override
						public void MyInfo_onCancel() {
						}
					});
					newFragment.setValue(data.gender);
					getParent().showDialog(newFragment);
				}else if(groupPosition == 0 && childPosition == 2){
					GB_MyInfoTypePickerDialogue newFragment =  new GB_MyInfoTypePickerDialogue();
					newFragment.setMyInfoListner(new IMyInfo() {

						@Override
						public void MyInfo_onSet(String val) {
							data.yype = val;
							Globals.getInstance().setGBMyInfo(getParent(), data);
							adapter.notifyDataSetChanged();
						}
						
						@Override
						public void MyInfo_onCancel() {
						}
					});
					newFragment.setValue(data.yype);
					getParent().showDialog(newFragment);
				}else if(groupPosition == 0 && childPosition == 3){
					GB_MyInfoHeightPickerDialogue newFragment =  new GB_MyInfoHeightPickerDialogue();
					newFragment.setMyInfoListner(new IMyInfo() {
						
						@Override
						public void MyInfo_onSet(String val) {
							// Commas become dots so an entry such as "172,5" parses as 172.5; text
							// that is still not a number makes parseFloat throw
							// NumberFormatException.
							data.height = Float.parseFloat(val.replace(',', '.'));
							Globals.getInstance().setGBMyInfo(getParent(), data);
							adapter.notifyDataSetChanged();
						}
						
						@Override
						public void MyInfo_onCancel() {
						}
					});
					// The picker is seeded with one decimal in US format for SI units, and
					// otherwise with the string from cms_feet_string.
					String height = String.format(Locale.US, "%.1f", data.height);
					if(!Globals.getInstance().getWTHeightUnits(getParent()).equalsIgnoreCase("SI")){
						height = Globals.getInstance().cms_feet_string(data.height);
					}
					
					newFragment.setValue(height);
					getParent().showDialog(newFragment);
				}else if(groupPosition == 0 && childPosition == 4){
					GB_MyInfoWeightPickerDialogue newFragment =  new GB_MyInfoWeightPickerDialogue();
					  newFragment.setMyInfoListner(new IMyInfo() {
						  
						  @Override
						  public void MyInfo_onSet(String val) {
							  data.weight = Float.parseFloat(val.replace(',', '.'));
						      Globals.getInstance().setGBMyInfo(getParent(), data);
						      adapter.notifyDataSetChanged();
						  }
						  
						  @Override
						  public void MyInfo_onCancel() {
						  }
					  });
					  float weight = data.weight;
					  if(!Globals.getInstance().getWTHeightUnits(getParent()).equalsIgnoreCase("SI")){
						  // For non-SI units the stored value is converted with kgs_lbs before
						  // seeding the picker; the set callback parses the returned text the same
						  // way as height.
						  weight = Globals.getInstance().kgs_lbs(weight);
					  }
					  newFragment.setValue(String.format(Locale.US, "%.1f", weight));
					  getParent().showDialog(newFragment);
				}else if(groupPosition == 0 && childPosition == 5){
					GB_MyInfoEmailDialogue newFragment =  new GB_MyInfoEmailDialogue();
					  newFragment.setMyInfoListner(new IMyInfo() {
						  
						  @Override
						  public void MyInfo_onSet(String val) {
							  String[] emails = val.split(",");
							  if(emails.length > 0){ data.email = emails[0];}
							  if(emails.length > 1){ data.docEmail = emails[1];}
							  Globals.getInstance().setGBMyInfo(getParent(), data);
						      adapter.notifyDataSetChanged();
						  }
						  
						  @Override
						  public void MyInfo_onCancel() {
						  }
					  });
					  newFragment.setValue(data.email + "," +data.docEmail);
					  getParent().showDialog(newFragment);
					
				}else if(groupPosition == 1 && childPosition == 0){
					GB_MyInfoPrimaryMeterDialogue newFragment =  new GB_MyInfoPrimaryMeterDialogue();
					  newFragment.setMyInfoListner(new IMyInfo() {
						  
						  @Override
						  public void MyInfo_onSet(String val) {
							  data.primaryMeter = val;
							  Globals.getInstance().setGBMyInfo(getParent(), data);
						      adapter.notifyDataSetChanged();
						  }
						  
						  @Override
						  public void MyInfo_onCancel() {
						  }
					  });
					  newFragment.setValue(data.primaryMeter);
					  getParent().showDialog(newFragment);
				}else if(groupPosition == 1 && childPosition == 1){
					GB_MyInfoPumpDialogue newFragment =  new GB_MyInfoPumpDialogue();
					  newFragment.setMyInfoListner(new IMyInfo() {
						  
						  @Override
						  public void MyInfo_onSet(String val) {
							  data.pump = val;
							  Globals.getInstance().setGBMyInfo(getParent(), data);
						      adapter.notifyDataSetChanged();
						  }
						  
						  @Override
						  public void MyInfo_onCancel() {
						  }
					  });
					  newFragment.setValue(data.pump);
					  getParent().showDialog(newFragment);
				}else if(groupPosition == 1 && childPosition == 2){
					GB_MyInfoCGMSDialogue newFragment =  new GB_MyInfoCGMSDialogue();
					  newFragment.setMyInfoListner(new IMyInfo() {
						  
						  @Override
						  public void MyInfo_onSet(String val) {
							  data.CGMS = val;
							  Globals.getInstance().setGBMyInfo(getParent(), data);
						      adapter.notifyDataSetChanged();
						  }
						  
						  @Override
						  public void MyInfo_onCancel() {
						  }
					  });
					  newFragment.setValue(data.CGMS);
					  getParent().showDialog(newFragment);
				}
				// Returning false leaves the click unconsumed.
				return false;
			}
		});
		
	    mainMenu.setVerticalFadingEdgeEnabled(false);
		this.setTitle("My Info");
		
		// Must come after mainMenu is assigned, because refreshData configures that list.
		refreshData();
		return theView;

	}

	
	/**
	 * Reads the averages from a short-lived Database, disposing of it right after the query, then
	 * builds a new adapter, attaches it and expands every group.
	 */
	private void refreshData() {
		Database DB = new Database(getParent());
		GBLogs log = new GBLogs();
		averages = log.getFoodBGAverage(DB);
		
		
		DB.dispose();
		
		adapter = new MoreAdapter();

		
		mainMenu.setVerticalFadingEdgeEnabled(false);
		mainMenu.setAdapter(adapter);
		mainMenu.setTextFilterEnabled(true);
		mainMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			  public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
			      long id) {
				  // A click on an expanded group is consumed, so the group cannot collapse; a
				  // click on a collapsed group falls through to the default expand. Since every
				  // group is expanded below, the list stays fully open.
				  return parent.isGroupExpanded(groupPosition); //Keep expanded groups from collapsing
			  };
		});
		
		for (  int i = 0; i < groups.length; i++ ) {
		   mainMenu.expandGroup( i );

		}
		
	}
	
	
	
	
	/**
	 * Serves the fixed groups and children tables to the list, using group_header_simple for
	 * headers and cell_gradient_simple_2 for rows; getChildView picks each row's value text by
	 * position.
	 */
	class MoreAdapter extends BaseExpandableListAdapter implements Filterable{
	
		public Object getChild (int groupPosition, int childPosition){
			return children[groupPosition][childPosition];
		}

	/**
	 * Ids are plain positions, and because the tables are fixed they never change, which is what
	 * hasStableIds reports.
	 */
	public long getChildId(int groupPosition, int childPosition){
		return childPosition;
	}

	public int getChildrenCount(int groupPosition){
		return children[groupPosition].length;
	}

	public Object getGroup(int groupPosition){	
		return groups[groupPosition];
	}

	public int getGroupCount(){
		return groups.length;
	}

	public long getGroupId(int groupPosition){
		return groupPosition;
	}

	/**
	 * Builds a full-width TextView row of 44 units, converted to pixels by convertToPixels, with
	 * the app font and left, vertically centred text.
	 */
	public TextView getGenericView() {
		// Layout parameters for the ExpandableListView
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, Globals.getInstance().convertToPixels(44, getParent()));

		TextView textView = new TextView( getParent());
		textView.setLayoutParams(lp);
		
		textView.setTypeface(Globals.getInstance().getFont(textView.getContext()));
		textView.setTextSize(16f);
		textView.setTextColor(R.color.label);
		
		// Center the text vertically
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setPadding(0, 0, 0, 0);
		
		return textView;
	
	}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			  View row=convertView;
		
				 // Inflates a header only when the list offers no recycled view.
				 if (row==null){
				 LayoutInflater inflater=getParent().getLayoutInflater();
				 row=inflater.inflate(R.layout.group_header_simple, null);
				 }
				 
				 TextView title=(TextView)row.findViewById(R.id.group_header_simple_title);
					 
				 title.setTypeface(Globals.getInstance().getFont(title.getContext()));
				 title.setText(getGroup(groupPosition).toString());
			     return row;
				

		}

		
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		
		public boolean hasStableIds() {
			return true;
		}
		
		@Override
		   public View getChildView(int groupPosition,int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			
			 View row=convertView;
			 MoreItemWrapper wrapper=null;
			 
			 // A new row gets a MoreItemWrapper stored as its tag, so recycled rows reuse the
			 // cached TextView lookups instead of searching again.
			 if (row==null){
			  LayoutInflater inflater=getParent().getLayoutInflater();
			  row=inflater.inflate(R.layout.cell_gradient_simple_2, null);
			 
			  wrapper=new MoreItemWrapper(row);
			  row.setTag(wrapper);
			 }
			 else {
				 wrapper=(MoreItemWrapper)row.getTag();
			 }
			 wrapper.populateFrom(children[groupPosition][childPosition]);
			 String val = "";
			 
			 if(groupPosition == 0 && childPosition == 0){
    			   val=data.DOB;
			 }else if(groupPosition == 0 && childPosition == 1){
					   val=data.gender;
			}else if(groupPosition == 0 && childPosition == 2){
				   val=data.yype;
			}else if(groupPosition == 0 && childPosition == 3){
				 String unit  = " cm";
				 float height = data.height;
				 // Non-SI height uses cms_feet_string with its dot turned into a foot mark and an
				 // inch mark appended: a string of "5.11" would show as 5' 11".
				 if(!Globals.getInstance().getWTHeightUnits(getParent()).equalsIgnoreCase("SI")){
					 Globals.getInstance().cms_feet(data.height);
					 unit = "\"";
					 val=Globals.getInstance().cms_feet_string(data.height).replace(".", "' ");

				 }else{
					 // Formatted with the default locale here, while the picker is seeded with
					 // Locale.US, so the decimal mark can differ between the two; the set callback
					 // accepts either mark.
					 val=String.format("%.1f",height);
				 }
				 
						 val +=unit;
			}else if(groupPosition == 0 && childPosition == 4){
				 String unit  = " kg";
				 float weight = data.weight;
				 if(!Globals.getInstance().getWTHeightUnits(getParent()).equalsIgnoreCase("SI")){
					 weight = Globals.getInstance().kgs_lbs(data.weight);
					 unit  = " lb";
				 }
				 val=String.format("%.1f",weight);
					 val +=unit; 
			}else if(groupPosition == 0 && childPosition == 5){
					val=data.email;
			}else if(groupPosition == 1 && childPosition == 0){
				val=data.primaryMeter;
			}else if(groupPosition == 1 && childPosition == 1){
					val=data.pump;
			}else if(groupPosition == 1 && childPosition == 2){
					val=data.CGMS;
			}else if(groupPosition == 2 && childPosition == 0){
						 // The BG average is shown with one decimal in mmol/L; for any other unit
						 // setting it goes through mmolL_mgdL and is printed with no decimals as
						 // mg/dL.
						 if(Globals.getInstance().getBGUnits(getParent()).equalsIgnoreCase("mmol/L")){
					   	 	val=String.format("%.1f",averages.get(0)) + " mmol/L";
					   }else{
						   val=String.format("%.0f",Globals.getInstance().mmolL_mgdL(averages.get(0))) + " mg/dL";
					   } 
			}else if(groupPosition == 2 && childPosition == 1){
							// The food average is shown only when the list has a second entry;
							// otherwise the value stays blank.
							if(averages.size()>1){
								val=String.format("%.1f",averages.get(1)) + " grams";
							}else {
								val="";
							}
			}
			     wrapper.populateFrom(children[groupPosition][childPosition], val);
			    
			     row.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
			     
				 return row;
		   }
		

		public Filter getFilter(){
			  Filter fSome;
			  
			  fSome = new MyFilter();
			  return fSome;
		}
		
	}
	
	/**
	 * Caches the title and detail TextViews of one row, looking each one up lazily on first use
	 * and setting the app font only once.
	 */
	class MoreItemWrapper {
		  private TextView title=null;
		  private TextView Desc = null;
		  private View row=null;
		 
		  public MoreItemWrapper(View r) {
		  this.row=r;
		 }
		 
		 public void populateFrom(String text , String desc) {
			 getTitle().setText(text);
			 getDesc().setText(desc);
		}
		
		 TextView getDesc() {
		  if (Desc==null) {
			  Desc= (TextView)row.findViewById(R.id.cell_gradient_simple_detail);
			  // Takes its context from title, so getTitle must have run first; populateFrom(text,
			  // desc) calls getTitle before getDesc.
			  Desc.setTypeface(Globals.getInstance().getFont(title.getContext()));
		  }
		  return(Desc);
		 }
		 
		 public void populateFrom(String text) {
			 getTitle().setText(text);
		}
		 TextView getTitle() {
		  if (title==null) {
			  title= (TextView)row.findViewById(R.id.cell_gradient_simple_title);
			  title.setTypeface(Globals.getInstance().getFont(title.getContext()));
		  }
		  return(title);
		 }
	
	}
	
	
	}
