/*
 * Bottom bar with four menu items and a shutter control. Every constructor runs init, which
 * inflates the layout into this FrameLayout, binds the child views and sets click handlers. A menu
 * item first reports its constant to the listener and then becomes the one active item, while the
 * shutter only reports. Callers can also use setSelectedItem to move the highlight without
 * notifying the listener.
 */
package com.tellalio.android.argus.calories.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.widget.NavigationItem;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BottomNavigationView extends FrameLayout {

    /**
     * Menu constants passed to the listener and to setSelectedItem; a value outside 0 to 3
     * activates no item.
     */
    public static final int MENU_CALORIES = 0;
    public static final int MENU_SOCIAL = 1;
    public static final int MENU_WEIGHT = 2;
    public static final int MENU_SETTINGS = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface MenuItem {}

    /**
     * Starts as the do-nothing NULL listener, and setMenuListener never stores null, so the click
     * handlers call it without checks.
     */
    private OnMenuItemClickListener listener = OnMenuItemClickListener.NULL;

    @BindView(R.id.bottom_navigation_calories)
    protected NavigationItem buttonCalories;
    @BindView(R.id.bottom_navigation_social)
    protected NavigationItem buttonSocial;
    @BindView(R.id.bottom_navigation_weight)
    protected NavigationItem buttonWeight;
    @BindView(R.id.bottom_navigation_settings)
    protected NavigationItem buttonSettings;
    @BindView(R.id.bottom_navigation_shutter)
    protected View shutter;

    /**
     * The item currently shown as active, or null before the first selection; it is remembered so
     * it can be switched off when another item is chosen.
     */
    protected NavigationItem selectedItem;

    public BottomNavigationView(Context context) {
        super(context);
        init();
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflation must come before bind, because bind looks up the item views among the children
        // added here; attaching them to this view makes them its descendants.
        LayoutInflater.from(getContext()).inflate(R.layout.view_bottom_navigation, this, true);
        ButterKnife.bind(this);

        // The listener hears the click before the highlight moves, so it still sees the previous
        // selection.
        buttonCalories.setOnClickListener(view -> {
            listener.onSmallMenuItemClicked(MENU_CALORIES);
            setSelectedItem(MENU_CALORIES);
        });
        buttonSocial.setOnClickListener(view -> {
            listener.onSmallMenuItemClicked(MENU_SOCIAL);
            setSelectedItem(MENU_SOCIAL);
        });
        buttonWeight.setOnClickListener(view -> {
            listener.onSmallMenuItemClicked(MENU_WEIGHT);
            setSelectedItem(MENU_WEIGHT);
        });
        buttonSettings.setOnClickListener(view -> {
            listener.onSmallMenuItemClicked(MENU_SETTINGS);
            setSelectedItem(MENU_SETTINGS);
        });

        shutter.setOnClickListener(view -> listener.onShutterItemClicked());
    }

    public void setSelectedItem(@MenuItem int item) {
        // Switching off the previous item first keeps at most one item active; with an unknown
        // value the old item is switched off, but selectedItem still refers to it.
        if (selectedItem != null) {
            selectedItem.setActive(false);
        }

        switch (item) {
            case MENU_CALORIES:
                selectButton(buttonCalories);
                break;
            case MENU_SOCIAL:
                selectButton(buttonSocial);
                break;
            case MENU_WEIGHT:
                selectButton(buttonWeight);
                break;
            case MENU_SETTINGS:
                selectButton(buttonSettings);
                break;
            default:
                break;
        }
    }

    private void selectButton(NavigationItem button) {
        button.setActive(true);
        selectedItem = button;
    }

    public void setMenuListener(OnMenuItemClickListener listener) {
        // Passing null restores the no-op listener instead of storing null.
        this.listener = null != listener ? listener : OnMenuItemClickListener.NULL;
    }

    public interface OnMenuItemClickListener {
        void onSmallMenuItemClicked(@MenuItem int menuItem);
        void onShutterItemClicked();

        /**
         * Shared no-op listener, used as the default and in place of null.
         */
        OnMenuItemClickListener NULL = new OnMenuItemClickListener() {
            @Override
            public void onSmallMenuItemClicked(@MenuItem int menuItem) {
                // nothing
            }

            @Override
            public void onShutterItemClicked() {
                // nothing
            }
        };
    }

}
