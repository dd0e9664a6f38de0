/*
 * Base for API user objects shown in lists. It adds two flags that exist only for the UI,
 * visibility and selection; @JsonIgnore keeps both out of JSON. Subclasses supply the name,
 * nickname and id, and unknown JSON fields are skipped.
 */
package com.tellalio.android.argus.community;

import com.tellalio.android.argus.api.model.AbstractAPIObject;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AbstractUserPointer extends AbstractAPIObject {

    @JsonIgnore
    private boolean visibility = false;
    @JsonIgnore
    private boolean selected;

    @JsonIgnore
    public boolean isVisible() {
        return visibility;
    }

    @JsonIgnore
    public void setVisible(boolean visible) {
        this.visibility = visible;
    }

    @JsonIgnore
    public boolean isSelected() {
        return selected;
    }

    @JsonIgnore
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public abstract String getPointerName();

    public abstract String getPointerNickname();

    public abstract String getPointerId();
}
