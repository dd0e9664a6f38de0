/*
 * Shows a list of ActivityDefinition items as a grid of tinted buttons, two per row, under a
 * header. Every constructor inflates the same layout and looks up the header, its label and the
 * row container. insertDataIntoLayout clears the container and, for a non-empty list, builds one
 * horizontal row per pair of items, each button made by ActivityHolder, which fills in title, icon
 * and colors, tags the view with its definition and attaches the shared click listener.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.ViewUtils;

import java.util.List;
import java.util.Locale;

public class ActivityDefinitionViewGroup extends LinearLayout
{
	/**
	 * Caps how many items become buttons; entries at index 1000 and beyond are not shown.
	 */
	private static final int LIST_SIZE = 1000;
	private TintDrawableHelper tintDrawableHelper;

	private LinearLayout container;
	private TextView headerTextView;
	private View header;

	public ActivityDefinitionViewGroup(final Context context, final AttributeSet attrs, final int defStyleAttr,
	                                   final int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	public ActivityDefinitionViewGroup(final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public ActivityDefinitionViewGroup(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public ActivityDefinitionViewGroup(final Context context)
	{
		super(context);
		init(context);
	}

	private void init(final Context context)
	{
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.activity_definition_list_element, this, true);

		tintDrawableHelper = new TintDrawableHelper(getContext());

		header = findViewById(R.id.activity_definition_list_element_header);
		container = (LinearLayout) findViewById(R.id.activity_definition_list_element_container);
		headerTextView = (TextView) header.findViewById(R.id.activity_definition_list_element_textview);
	}

	private static class ActivityHolder
	{
		private final FrameLayout root;
		private final CenteredCustomFontView icon;
		private final TextView textView;
		private final View backgroundView;

		public ActivityHolder(final LayoutInflater inflater)
		{
			// Inflated without a parent because initLinearLayout adds it to a row afterwards.
			root = (FrameLayout) inflater.inflate(R.layout.listview_activity_element, null, false);
			ViewUtils.setWeightToViewVertical(root, 1);

			backgroundView = root.findViewById(R.id.container_button_background);
			textView = (TextView) root.findViewById(R.id.listview_activity_element_textview);
			icon = (CenteredCustomFontView) root.findViewById(R.id.listview_activity_element_icon);
		}

		public void set(final TintDrawableHelper tintDrawableHelper, final ActivityDefinition definition)
		{
			// The title is lower-cased with the device locale before being passed to
			// TextUtils.capitalise.
			textView.setText(TextUtils.capitalise(definition.getTitle().toLowerCase(Locale.getDefault())));
			icon.setText(ArgusIconMap.getInstance().get(definition.getIcon()).toString());
			final int foregroundColor = definition.getIconColor();
			// The pressed color is the icon color darkened by 0.2, and the icon color itself is
			// also used for the button shape.
			final int pressedForegroundColor = ColorUtils.darkerColor(foregroundColor, 0.2f);
			int shapeColor = foregroundColor;
			final Drawable buttonDrawable = tintDrawableHelper.getControlDrawable(shapeColor, foregroundColor, pressedForegroundColor, R.drawable.button_mtrl_am_small_alpha);

			backgroundView.setBackground(buttonDrawable);
			// Storing the definition as the tag lets a click listener read which item was tapped
			// from the clicked view.
			root.setTag(definition);
		}

		public View getView()
		{
			return root;
		}

		public void setOnClickListener(@Nullable final View.OnClickListener l)
		{
			// A null listener also disables the button and makes it non-clickable.
			root.setEnabled(l != null);
			root.setClickable(l != null);
			root.setOnClickListener(l);
		}

		public void setMargin(final int left, final int top, final int right, final int bottom)
		{
			ViewUtils.setMarginToView(root, left, top, right, bottom);
		}
	}

	/**
	 * insertDataIntoLayout makes the header visible again for any non-empty list, so hiding it
	 * must happen after that call.
	 */
	public void setHeaderVisibility(final int visibility)
	{
		header.setVisibility(visibility);
	}

	/**
	 * Create LinearLayouts for each row
	 *
	 * @param list
	 */
	private void initLinearLayout(final List<ActivityDefinition> list, final OnClickListener listener)
	{
		final Resources resources = getResources();
		final int rightMargin = resources.getDimensionPixelSize(R.dimen.select_activity_button_margin_right);

		final LayoutInflater inflater = LayoutInflater.from(getContext());
		// Steps two items at a time, one row per pair; for example 5 items yield rows starting at
		// 0, 2 and 4, the last holding a single button.
		for (int i = 0; i < LIST_SIZE && i < list.size(); i += 2) {
			final LinearLayout layout = new LinearLayout(getContext());
			// A weight sum of 2 sizes the row for two buttons even when only one is added.
			layout.setWeightSum(2f);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			ViewUtils.setWeightToViewHorizontal(layout, 1);

			ActivityDefinition activityDefinition = list.get(i);

			final ActivityHolder activityHolder1 = new ActivityHolder(inflater);
			activityHolder1.set(tintDrawableHelper, activityDefinition);
			// Only the left button gets a right margin, which forms the gap between the two
			// columns.
			activityHolder1.setMargin(0, 0, rightMargin, 0);
			activityHolder1.setOnClickListener(listener);
			layout.addView(activityHolder1.getView());

			if (list.size() > i + 1) {
				activityDefinition = list.get(i + 1);

				final ActivityHolder activityHolder2 = new ActivityHolder(inflater);
				activityHolder2.set(tintDrawableHelper, activityDefinition);
				activityHolder2.setMargin(0, 0, 0, 0);
				activityHolder2.setOnClickListener(listener);
				layout.addView(activityHolder2.getView());
			}
			container.addView(layout);
		}
	}

	/**
	 * Add all activities as suggestions.
	 *
	 * @param list
	 * @param listener
	 */
	public void insertDataIntoLayout(final List<ActivityDefinition> list, final OnClickListener listener)
	{
		// Clearing first makes repeated calls replace the previous buttons instead of appending to
		// them.
		container.removeAllViews();

		// For an empty list only the container is hidden; the header keeps whatever visibility it
		// had.
		if (list.isEmpty()) {
			container.setVisibility(GONE);
		}
		else {
			container.setVisibility(VISIBLE);
			header.setVisibility(VISIBLE);
			initLinearLayout(list, listener);
		}
	}

	/**
	 * Set text of the header view
	 *
	 * @param text
	 */
	public void setHeaderText(CharSequence text)
	{
		headerTextView.setText(text);
	}
}
