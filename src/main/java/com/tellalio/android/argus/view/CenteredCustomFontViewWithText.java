/*
 * Combines an icon drawn by CenteredCustomFontView with a text label into one checkable view, each
 * part having separate unchecked and checked text and color. Construction inflates the layout,
 * reads those values from XML attributes, applies colors and sizes, and then forces the unchecked
 * state. The checked flag lives in the icon view; setChecked copies the matching label text, label
 * color and icon text into the children. Tags are mirrored onto the icon view and click listeners
 * onto both children.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.TextUtils;

public class CenteredCustomFontViewWithText extends RelativeLayout implements Checkable
{
	/**
	 * Order matters: the checked set comes first and the empty set, which matches any state, last,
	 * so the checked color wins only when checked.
	 */
	private static int[][] STATES = {{android.R.attr.state_checked}, {}};

	private String iconText;
	private String iconTextChecked;
	private int iconColor;
	private int iconColorChecked;
	private int iconSize;
	private String text;
	private String textChecked;
	private int textColor;
	private int textColorChecked;
	private int textSize;

	private CenteredCustomFontView centeredCustomFontView;
	private TextView textView;

	private static ColorStateList createColorStateList(final int defaultColor, final int checkedColor)
	{
		// Colors line up with STATES, checked color first.
		final int[] colors = {checkedColor, defaultColor};
		return new ColorStateList(STATES, colors);
	}

	public CenteredCustomFontViewWithText(final Context context)
	{
		super(context);
		init(context, null, 0);
	}

	public CenteredCustomFontViewWithText(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, 0);
	}

	public CenteredCustomFontViewWithText(final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}

	/**
	 * Order is required: the child views must exist before the font path is applied, initViews
	 * needs the loaded values, and setChecked(false) then shows the unchecked text and colors.
	 */
	private void init(final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		createViews(context);
		loadXmlVariables(context, attrs, defStyleAttr);
		initViews();
		setChecked(false);
	}

	private void createViews(final Context context)
	{
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.centered_custom_font_view_with_text, this, true);

		centeredCustomFontView = (CenteredCustomFontView) findViewById(R.id.centered_custom_font_view_with_text_font_view);
		textView = (TextView) findViewById(R.id.centered_custom_font_view_with_text_text_view);

		// ViewGroups skip onDraw by default; this turns drawing back on.
		setWillNotDraw(false);
	}

	private void loadXmlVariables(final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		String fontPath;
		// Without attributes the fields keep Java defaults, null texts and zero sizes and colors,
		// and only the default font path is set.
		if (attrs != null) {
			final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CenteredCustomFontViewWithText, defStyleAttr, 0);

			iconText = TextUtils.getStringWithDefaultValue(typedArray, R.styleable.CenteredCustomFontViewWithText_centeredCustomFontViewWithTextIconText, "");
			// Each checked value falls back to its unchecked counterpart, so an unset checked
			// attribute looks the same in both states.
			iconTextChecked = TextUtils.getStringWithDefaultValue(typedArray, R.styleable.CenteredCustomFontViewWithText_centeredCustomFontViewWithTextIconTextChecked, iconText);
			iconSize = typedArray.getDimensionPixelSize(R.styleable.CenteredCustomFontViewWithText_centeredCustomFontViewWithTextIconSize, 25);
			iconColor = typedArray.getColor(R.styleable.CenteredCustomFontViewWithText_centeredCustomFontViewWithTextIconColor, Color.BLACK);
			iconColorChecked = typedArray.getColor(R.styleable.CenteredCustomFontViewWithText_centeredCustomFontViewWithTextIconColorChecked, iconColor);
			fontPath = TextUtils.getStringWithDefaultValue(context, typedArray, R.styleable.CenteredCustomFontViewWithText_fontViewWithTextTextFont, R.string.font_path_argus_set);

			text = TextUtils.getStringWithDefaultValue(typedArray, R.styleable.CenteredCustomFontViewWithText_centeredCustomFontViewWithTextText, "");
			textChecked = TextUtils.getStringWithDefaultValue(typedArray, R.styleable.CenteredCustomFontViewWithText_centeredCustomFontViewWithTextTextChecked, text);
			textSize = typedArray.getDimensionPixelSize(R.styleable.CenteredCustomFontViewWithText_centeredCustomFontViewWithTextTextSize, 25);
			textColor = typedArray.getColor(R.styleable.CenteredCustomFontViewWithText_centeredCustomFontViewWithTextTextColor, Color.BLACK);
			textColorChecked = typedArray.getColor(R.styleable.CenteredCustomFontViewWithText_centeredCustomFontViewWithTextTextColorChecked, textColor);

			typedArray.recycle();
		}
		else {
			fontPath = context.getString(R.string.font_path_argus_set);
		}

		if (!isInEditMode()) {
			centeredCustomFontView.setFontPath(fontPath);
		}
	}

	private void initViews()
	{
		textView.setText(text);

		final int[][] states = {{android.R.attr.state_checked}, {}};
		final int[] colors = {iconColorChecked, iconColor};
		final ColorStateList colorStateList = new ColorStateList(states, colors);
		centeredCustomFontView.setTextColor(colorStateList);
		centeredCustomFontView.setTextSize(iconSize);
		// getDimensionPixelSize already returned pixels, so the unit is given as px; the default
		// sp unit would scale the number again.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	public void setIconText(final String iconText)
	{
		this.iconText = iconText;

		centeredCustomFontView.setText(iconText);
		// The icon text is replaced either way, but a redraw is requested only while unchecked.
		if (!centeredCustomFontView.isChecked()) {
			centeredCustomFontView.invalidate();
			invalidate();
		}
	}

	public String getIconText()
	{
		// Reads the text the icon view currently holds, not the stored field.
		return centeredCustomFontView.getText();
	}

	public void setIconTextChecked(final String iconTextChecked)
	{
		this.iconTextChecked = iconTextChecked;

		centeredCustomFontView.setTextChecked(iconTextChecked);
		if (centeredCustomFontView.isChecked()) {
			centeredCustomFontView.invalidate();
			invalidate();
		}
	}

	public String getText()
	{
		// Returns the label as shown, which is the checked text while checked.
		return textView.getText().toString();
	}

	public void setChecked(final boolean checked)
	{
		// The icon view holds the flag; isChecked and toggle read it back from there.
		centeredCustomFontView.setChecked(checked);
		if (checked) {
			textView.setText(textChecked);
			textView.setTextColor(textColorChecked);
			centeredCustomFontView.setTextChecked(iconTextChecked);
		}
		else {
			textView.setText(text);
			textView.setTextColor(textColor);
			centeredCustomFontView.setText(iconText);
		}
	}

	@Override
	public boolean isChecked()
	{
		return centeredCustomFontView.isChecked();
	}

	@Override
	public void toggle()
	{
		setChecked(!centeredCustomFontView.isChecked());
	}

	public void setTextChecked(final String textChecked)
	{
		this.textChecked = textChecked;

		// Always stored, shown only while checked; setText does the same for the unchecked state.
		if (isChecked()) {
			textView.setText(textChecked);
		}
	}

	public void setText(final String text)
	{
		this.text = text;
		if (!isChecked()) {
			textView.setText(text);
		}
	}

	public void setTextColor(final int textColor)
	{
		// Applied to the label at once whatever the state; the next setChecked re-applies the
		// color of the state it selects.
		this.textColor = textColor;
		textView.setTextColor(textColor);
		invalidate();
	}

	public void setTextColorChecked(final int textColorChecked)
	{
		this.textColorChecked = textColorChecked;
		textView.setTextColor(textColorChecked);
		invalidate();
	}

	/**
	 * The icon view gets the same tag, so a listener receiving it as the click source can read it.
	 */
	public void setTag(final int key, final Object tag)
	{
		super.setTag(key, tag);
		centeredCustomFontView.setTag(key, tag);
	}

	public void setTag(final Object tag)
	{
		super.setTag(tag);
		centeredCustomFontView.setTag(tag);
	}

	/**
	 * Also set on both children, so a tap on either one reaches the same listener.
	 */
	public void setOnClickListener(@Nullable final OnClickListener l)
	{
		super.setOnClickListener(l);
		centeredCustomFontView.setOnClickListener(l);
		textView.setOnClickListener(l);
	}

	public void setOnLongClickListener(@Nullable final OnLongClickListener l)
	{
		super.setOnLongClickListener(l);
		centeredCustomFontView.setOnLongClickListener(l);
		textView.setOnLongClickListener(l);
	}

	public void setIconColor(final int iconColor)
	{
		this.iconColor = iconColor;
		// Rebuilt with the current checked color so both states stay consistent.
		centeredCustomFontView.setTextColor(createColorStateList(iconColor, iconColorChecked));
	}

	public void setIconColorChecked(final int iconColorChecked)
	{
		this.iconColorChecked = iconColorChecked;
		centeredCustomFontView.setTextColor(createColorStateList(iconColor, iconColorChecked));
	}

	public CenteredCustomFontView getCenteredCustomFontView()
	{
		return centeredCustomFontView;
	}

	public TextView getTextView()
	{
		return textView;
	}
}
