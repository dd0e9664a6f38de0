/*
 * Wraps a name-to-value HashMap, optionally seeded with one string pair, and exposes its contents
 * as entries.
 */
package com.tellalio.android.argus.check_ins.sql;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
* Holds object properties by name, to be flattened into entries.
 */
public class PropertiesMap {

    private final Map<String, Object> propertiesMapping;

    public PropertiesMap() {
        this.propertiesMapping = new HashMap<String, Object>();
    }

    public PropertiesMap(final String key, final String value) {
        this();
        propertiesMapping.put(key, value);
    }

    /**
     * Returns the map's live entry set, so changes made through it alter the stored properties.
     */
    public Set<Map.Entry<String, Object>> flatten() {
        return propertiesMapping.entrySet();
    }
}
