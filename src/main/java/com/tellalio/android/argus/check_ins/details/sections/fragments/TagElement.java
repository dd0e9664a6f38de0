/*
 * Mutable Parcelable model of one selectable tag: its display text, icon name, the tag string sent
 * to the server, and four flags for selected, selectable, enabled and placeholder state.
 * Constructors taking a Tags value use its toString() as the text and getServerTag() as the server
 * tag. The three-string constructor sets the defaults (not selected, selectable, enabled, not a
 * placeholder), and the shorter constructors build on it and override single flags. Parceling
 * writes three strings then four flag bytes, and the creator rebuilds the object from them through
 * the seven-argument constructor.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.check_ins.Tags;

public class TagElement implements Parcelable {

    private String text;
    private String iconName;
    private String serverTag;
    private boolean isSelected;
    private boolean selectable;
    private boolean isEnabled;
    private boolean isPlaceHolder;

    /**
     * Delegates to the three-string constructor, so the tag starts unselected, selectable, enabled
     * and not a placeholder.
     */
    public TagElement(Tags tag, String iconName) {
        this(tag.toString(), iconName, tag.getServerTag());
    }
    /**
     * Same text and server-tag derivation as the Tags overload, applied to a before-meal value;
     * the next overload does the same for after-meal values.
     */
    public TagElement(Tags.Meal.Before mealTag, String iconName) {
        this(mealTag.toString(), iconName, mealTag.getServerTag());
    }

    public TagElement(Tags.Meal.After mealTag, String iconName) {
        this(mealTag.toString(), iconName, mealTag.getServerTag());
    }

    public TagElement(String text, String iconName, String serverTag) {
        this.text = text;
        this.iconName = iconName;
        this.isSelected = false;
        this.selectable=true;
        this.isEnabled = true;
        this.isPlaceHolder = false;
        this.serverTag = serverTag;
    }

    /**
     * Sets every field directly with no defaults; the parcel creator depends on this argument
     * order matching the write order in writeToParcel.
     */
    public TagElement(String text, String iconName, String serverTag,
                      boolean isSelected, boolean selectable, boolean isEnabled, boolean isPlaceHolder) {
        this.text = text;
        this.iconName = iconName;
        this.isSelected = isSelected;
        this.selectable=selectable;
        this.isEnabled = isEnabled;
        this.isPlaceHolder = isPlaceHolder;
        this.serverTag = serverTag;
    }

    /**
     * Keeps the three-string defaults and overrides only enablement, e.g. passing false yields an
     * unselected, selectable, disabled tag.
     */
    public TagElement(String text, String iconName, String serverTag, boolean isEnabled) {
        this(text, iconName, serverTag);
        this.isEnabled = isEnabled;
    }

    /**
     * Placeholder: empty text, icon and server tag, not selectable, flagged as a placeholder, yet
     * still enabled and unselected because only two defaults are overridden.
     */
    public TagElement()
    {
        this("", "", "");
        this.selectable = false;
        this.isPlaceHolder = true;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isPlaceHolder() {
        return isPlaceHolder;
    }

    public void setPlaceHolder(boolean placeHolder) {
        isPlaceHolder = placeHolder;
    }

    public void setServerTag(String serverTag) {
        this.serverTag = serverTag;
    }

    public String getServerTag() {
        return serverTag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(iconName);
        dest.writeString(serverTag);
        // Each boolean takes one byte, 1 for true and 0 for false; the reader treats any nonzero
        // byte as true.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (selectable ? 1 : 0));
        dest.writeByte((byte) (isEnabled ? 1 : 0));
        dest.writeByte((byte) (isPlaceHolder ? 1 : 0));
    }

    public static final Parcelable.Creator<TagElement> CREATOR
            = new Parcelable.Creator<TagElement>() {
        public TagElement createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the three strings and then the four bytes
            // are consumed in exactly the order writeToParcel produced them.
            return new TagElement(in.readString(), in.readString(), in.readString(),
                    in.readByte() !=0, in.readByte() !=0, in.readByte() !=0, in.readByte() !=0);
        }

        public TagElement[] newArray(int size) {
            return new TagElement[size];
        }
    };
}
