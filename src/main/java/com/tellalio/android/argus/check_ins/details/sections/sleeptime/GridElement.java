/*
 * A mutable caption and value pair that a GridElementHandler fills for one grid cell. Both stay
 * null until set.
 */
package com.tellalio.android.argus.check_ins.details.sections.sleeptime;

/**
 * One caption/value cell of the details grid.
 */
public class GridElement {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
