/*
 * A Parcelable model for one keyboard tile, holding an id, a description, a sample value and unit,
 * and selected, selectable, enabled and pager-button flags. Regular tiles, blank placeholders and
 * pager buttons are built through the public constructor and two static factories. A new element
 * starts unselected, selectable and enabled.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.os.Parcel;
import android.os.Parcelable;

public class GpsTextViewHolderElement implements Parcelable {

    public static final Creator<GpsTextViewHolderElement> CREATOR = new Creator<GpsTextViewHolderElement>() {
        @Override
        public GpsTextViewHolderElement createFromParcel(Parcel source) {
            // Reads must follow the write order in writeToParcel: four strings (id, description,
            // mock value, mock unit), then the selected, selectable, enabled and pager-button bytes.
            GpsTextViewHolderElement element = new GpsTextViewHolderElement(source.readString(), source.readString(), source.readString(), source.readString() );
            element.setSelected(source.readByte() != 0);
            element.setSelectable(source.readByte() != 0);
            element.setEnabled(source.readByte() != 0);
            element.isPagerFlowButton = source.readByte() != 0;
            return element;
        }

        @Override
        public GpsTextViewHolderElement[] newArray(int size) {
            return new GpsTextViewHolderElement[size];
        }
    };

    /**
     * Used to look up the icon and decorator and to match taps and selections; it is not unique,
     * because all placeholders share one id.
     */
    private String id;
    private String description;
    private boolean isSelected, selectable, isEnabled;
    /**
     * The sample reading and its unit, such as "14.2" with a long distance unit; both can be
     * replaced through the setters after construction.
     */
    private String mockValue,mockUnit;
    private boolean isPagerFlowButton;

    /**
     * Builds a regular tile with isPagerFlowButton false.
     */
    public GpsTextViewHolderElement(String id, String description, String mockValue, String mockUnit ) {
        this(id, description, mockValue, mockUnit, false );
    }

    /**
     * Private, so createPagerFlow is the only public way to mark an element as a pager button.
     */
    private GpsTextViewHolderElement(String id, String description, String mockValue, String mockUnit , boolean isPagerFlowButton) {
        this.id = id;
        this.description = description;
        this.isSelected = false;
        this.selectable = true;
        this.isEnabled = true;
        this.mockValue = mockValue;
        this.mockUnit = mockUnit;
        this.isPagerFlowButton = isPagerFlowButton;
    }

    /**
     * Every placeholder uses the same id and empty strings, so lookups by id cannot tell
     * placeholders apart.
     */
    public static GpsTextViewHolderElement createPlaceholder() {
        return new GpsTextViewHolderElement("GPS_TILE_PLACEHOLDER", "", "", "");
    }

    /**
     * The sample value and unit are empty, and enabled starts true as it does for any new element.
     */
    public static GpsTextViewHolderElement createPagerFlow(String id, String description)
    {
        return new GpsTextViewHolderElement(id, description, "", "", true );
    }

    public boolean isPagerFlowButton() {
        return isPagerFlowButton;
    }

    public String getId() {
        return id;
    }

    public String getMockValue() {
        return mockValue;
    }

    public void setMockValue(String mockValue) {
        this.mockValue = mockValue;
    }

    public String getMockUnit() {
        return mockUnit;
    }

    public void setMockUnit(String mockUnit) {
        this.mockUnit = mockUnit;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as single bytes, 1 for true and 0 for false, because CREATOR treats any
     * non-zero byte as true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(description);
        dest.writeString(this.mockValue);
        dest.writeString(this.mockUnit);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (selectable ? 1 : 0));
        dest.writeByte((byte) (isEnabled ? 1 : 0));
        dest.writeByte((byte) (isPagerFlowButton ? 1 : 0));


    }
}
