/*
 * Shows an amount as an icon glyph, an optional prefix and a value text. It inflates its layout
 * into itself and styles the three children from XML attributes at construction. Every constructor
 * funnels into init, which binds the fields, so setAmount and setPrefix work any time after
 * construction. Icons are strings from ArgusIconMap rendered as text, so icon size and color are
 * applied as text size and text color.
 */
package com.tellalio.android.argus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

import java.math.BigDecimal;

/**
 * Custom view for drawing amount value
 * Custom properties: iconSize, valueTextSize, iconColor, valueColor, amount
 */

public class SimpleAmountView extends FrameLayout {
    /**
     * Each of these three fields is filled by ButterKnife.bind in init and stays null until then.
     */
    @BindView(R.id.lifecoin_amount_icon)
    protected XMLTypefaceTextView iconView;

    @BindView(R.id.lifecoin_amount_value)
    protected XMLTypefaceTextView valueText;


    @BindView(R.id.lifecoin_amount_prefix)
    protected XMLTypefaceTextView prefixText;

    public void setAmount(String amount) {
        valueText.setText(amount);
    }


    public void setPrefix(String value) {
        prefixText.setText(value);
    }


    public SimpleAmountView(Context context) {
        super(context);
        init(null, 0);
    }

    public SimpleAmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SimpleAmountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public SimpleAmountView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // defStyleAttr is passed on to init but defStyleRes is not, so attributes are read with a
        // default style resource of 0.
        init(attrs, defStyleAttr);
    }

    /**
     * BigDecimal.toString keeps the scale and may use exponent form, so 2.50 shows as 2.50 and new
     * BigDecimal("1E+3") shows as 1E+3.
     */
    public void setAmount(BigDecimal value) {
        valueText.setText(value.toString());
    }

    /**
     * Set up view with correct values from @attrs
     *
     * @param attrs
     * @param defStyle
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Inflating with attachToRoot true returns the root, which is this view, so the next two
        // lines set this view's own layout params and bind fields from this view's children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_lifecoin_amount_simple, this, true);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        ButterKnife.bind(view, this);
        String amount = null;
        int iconSize = 0;
        String iconName = null;
        // All three colors start from the same color resource and change only when the matching
        // attribute is set.
        int valueColor = ContextCompat.getColor(getContext(), R.color.lc_gradient_from_color);
        int iconColor = ContextCompat.getColor(getContext(), R.color.lc_gradient_from_color);
        int prefixColor = ContextCompat.getColor(getContext(), R.color.lc_gradient_from_color);
        // Without attrs, the icon and prefix keep size 0 and only the value gets UiUtils.px(62);
        // the icon's default of 100 applies only when attrs exist.
        int valueTextSize = (int) UiUtils.px(62);
        int prefixTextSize = 0;
        if (attrs != null) {
            // styleable indices: 0 valueColor, 1 amount, 3 iconColor, 4 icon name, 5 prefixColor,
            // 6 valueTextSize, 7 iconSize, 8 prefixTextSize
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SimpleAmountView, defStyle, 0);
            iconSize = (int) a.getDimension(7, 100);
            valueTextSize = (int) a.getDimension(6, valueTextSize);
            prefixTextSize = (int) a.getDimension(8, prefixTextSize);
            iconColor = a.getColor(3, iconColor);
            valueColor = a.getColor(0, valueColor);
            prefixColor = a.getColor(5, prefixColor);
            amount = a.getString(1);
            iconName = a.getString(4);
            // The TypedArray is recycled once every value is read and must not be used after this.
            a.recycle();
        }
        // A null amount leaves the layout's own value text in place.
        if (amount != null) {
            setAmount(amount);
        }
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
        iconView.setTextColor(iconColor);
        // The logo glyph is set first so an icon shows even without an icon attribute; a given
        // name then replaces it.
        iconView.setText(ArgusIconMap.getInstance().get("argus-LC-logo"));
        if (iconName != null) {
            iconView.setText(ArgusIconMap.getInstance().get(iconName));
        }
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
        valueText.setTextColor(valueColor);
        prefixText.setTextSize(TypedValue.COMPLEX_UNIT_PX, prefixTextSize);
        prefixText.setTextColor(prefixColor);
    }
}
