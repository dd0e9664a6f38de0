/*
 * Shows the stored items of type Globals.MEDS as a checkable list and edits the caller's
 * datalogItems directly as rows are ticked. refreshData, called from onCreateView, loads the items
 * through Database and builds a TagsAdapter. In that adapter, getView checks each item against
 * datalogItems with dataLogsContainItem, a case-insensitive name-and-unit match. A tick adds or
 * removes the item in datalogItems and updates its selected flag. The delete menu entry later uses
 * that flag to remove records from the database and from datalogItems. The bar buttons either push
 * the add-med screen or pop back with Done.
 */
package com.cyvoria.glucosebuddyfree.addlog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.UI.BaseFragment;
import com.cyvoria.glucosebuddyfree.data.Database;
import com.cyvoria.glucosebuddyfree.data.gb.GBItems;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.ArrayList;
import java.util.List;

public class GB_PickMed_Fragment extends BaseFragment
{
	/**
	 * The items listed right now; refreshData replaces it, and the delete handler looks through it
	 * for items marked selected.
	 */
	private ArrayList<GBItems>	arrayValues		= new ArrayList<GBItems>();

	/**
	 * Filled in by onCreateView before it calls refreshData, which needs it non-null.
	 */
	ListView					mainMenu		= null;

	/**
	 * Empty until setDatalogItems hands in the form's list, which must come before the view is
	 * created, because refreshData and getView read it through dataLogsContainItem. A screen the
	 * system restores after ending the app keeps it empty.
	 */
	private ArrayList<GBItems>	datalogItems	= new ArrayList<GBItems>();

	/**
	 * Public, so the system can create it again when it restores the screen. Without setHasOptionsMenu
	 * the fragment never gets onCreateOptionsMenu.
	 */
	public GB_PickMed_Fragment()
	{
		super();

		setHasOptionsMenu(true);
	}

	public ArrayList<GBItems> getDatalogItems()
	{
		return datalogItems;
	}

	public void setDatalogItems(ArrayList<GBItems> datalogItems)
	{
		// Holds the caller's list object itself, so adds and removes below change that list and
		// need no copying back.
		this.datalogItems = datalogItems;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// All three arguments are Menu.FIRST; since onOptionsItemSelected ignores the id, this
		// entry is what sets off the delete.
		menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST, "Delete Selected Items");

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		boolean flag = false;
		Database DB = new Database(getParent());

		// Only datalogItems is shortened during the loop, so iterating arrayValues stays valid;
		// refreshData replaces arrayValues once the loop ends.
		for (GBItems log : arrayValues)
		{
			if (log.selected)
			{
				// Taking the item out of datalogItems as well keeps the form from listing a record
				// that is about to be deleted.
				int index = dataLogsContainItem(log);
				if (index >= 0)
					getDatalogItems().remove(index);
				log.delete(DB);
				flag = true;
			}
		}
		// All deletes share this one connection, which is released after the loop.
		DB.dispose();
		if (flag)
		{
			Toast.makeText(getParent(), "Items deleted", Toast.LENGTH_SHORT).show();
			// Redraws the list without the deleted items, with ticks recomputed from the updated
			// datalogItems.
			refreshData();
		}
		else
			Toast.makeText(getParent(), "No Item selected", Toast.LENGTH_SHORT).show();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LinearLayout base = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
		// Inflated parentless and then appended to the content area of the base fragment's layout.
		View view = inflater.inflate(R.layout.activity_picklists, null);
		LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
		content.addView(view);
		setTitle("Pick Med(s)");

		mainMenu = (ListView) view.findViewById(R.id.lv_addlist);

		refreshData();

		// Right Menu
		Button btn_add = (Button) inflater.inflate(R.layout.bar_button, null);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				Globals.getInstance().convertToPixels(32, getParent()));
		lp1.setMargins(0, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
		btn_add.setLayoutParams(lp1);
		btn_add.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gb_add_button, 0, 0, 0);

		btn_add.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				GB_AddMed_Fragment frag = new GB_AddMed_Fragment();
				// Pushes the add-med screen over this one.
				getParent().Push(frag, true);
			}
		});

		navigationBar.getRightItem().addView(btn_add);
		// Left Menu
		Button add = (Button) inflater.inflate(R.layout.bar_button, null);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				Globals.getInstance().convertToPixels(32, getParent()));

		lp2.setMargins(5, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
		add.setLayoutParams(lp2);

		add.setText("Done");
		add.setBackgroundResource(R.drawable.ic_button_gradient_blue);

		navigationBar.getLeftItem().addView(add);

		add.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Done just pops; every tick has already been written into datalogItems.
				getParent().Pop();
			}
		});

		return base;
	}


	/**
	 * Loads the Globals.MEDS items into a new arrayValues and attaches a new adapter; row ticks
	 * come from datalogItems in getView, not from any earlier adapter.
	 */
	void refreshData()
	{
		Database DB = new Database(getParent());

		GBItems item = new GBItems();

		arrayValues = item.getItemsOnType(DB, Globals.MEDS);
		mainMenu.setAdapter(new TagsAdapter(getParent(), arrayValues));

		DB.close();

	}

	/**
	 * Walks datalogItems from the start and returns the index of the first entry with the same
	 * name and unit, compared without case, otherwise -1. For example, "Insulin" with "units"
	 * matches "insulin" with "Units", but "insulin" with "mg" does not. A null name or unit in an
	 * entry of datalogItems throws, while a null in item only fails to match.
	 */
	private int dataLogsContainItem(GBItems item)
	{
		for (int i = 0; i < getDatalogItems().size(); i++)
		{
			GBItems log = getDatalogItems().get(i);
			if (log.name.equalsIgnoreCase(item.name) && log.unit.equalsIgnoreCase(item.unit))
				return i;
		}
		return -1;
	}

	/**
	 * Turns each listed item into a row with a label and a checkbox bound to the outer fragment's
	 * datalogItems.
	 */
	public class TagsAdapter extends ArrayAdapter<GBItems>
	{

		private final Activity		context;
		private final List<GBItems>	list;

		public TagsAdapter(Activity context, List<GBItems> list)
		{
			super(context, R.layout.cell_gradient_simple_4, list);
			this.context = context;
			this.list = list;
		}

		class ViewHolder
		{
			protected TextView	text;
			protected CheckBox	checkbox;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View view = null;

			// convertView is not reused; a new row is inflated each time, so no listener or tag
			// from an earlier position remains.
			view = context.getLayoutInflater().inflate(R.layout.cell_gradient_simple_4, null);

			final ViewHolder viewHolder = new ViewHolder();
			GBItems item = list.get(position);

			viewHolder.text = (TextView) view.findViewById(R.id.cell_gradient_simple_title);
			viewHolder.text.setTypeface(Globals.getInstance().getFont(context));
			viewHolder.checkbox = (CheckBox) view.findViewById(R.id.cell_gradient_simple_checkbox);

			// Items already present in datalogItems start ticked and are marked selected, so the
			// delete entry also covers them even if their rows are never touched.
			if (dataLogsContainItem(item) >= 0)
			{
				viewHolder.checkbox.setChecked(true);
				item.selected = true;
			}
			else
				viewHolder.checkbox.setChecked(false);
			// Registered after setChecked, so setting the starting state does not run the toggle
			// and change datalogItems.
			viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					GBItems item = (GBItems) viewHolder.checkbox.getTag();

					// Toggles on presence rather than isChecked: a tick on an item absent from
					// datalogItems adds it, and an untick on a present one removes it.
					int index = dataLogsContainItem(item);
					if (index >= 0)
						getDatalogItems().remove(index);
					else
						getDatalogItems().add(item);
					if (isChecked)
						item.selected = true;
					else
						item.selected = false;

				}
			});
			view.setTag(viewHolder);
			// The listener above reads its item from this tag.
			viewHolder.checkbox.setTag(list.get(position));

			view.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
			ViewHolder holder = (ViewHolder) view.getTag();

			// Label is the name followed by the unit in brackets, such as "Insulin (units)".
			holder.text.setText(list.get(position).name + " (" + list.get(position).unit + ")");

			return view;
		}
	}
}
