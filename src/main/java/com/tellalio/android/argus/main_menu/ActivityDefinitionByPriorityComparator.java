package com.tellalio.android.argus.main_menu;

import com.tellalio.android.argus.api.model.ActivityDefinition;

import java.util.Comparator;

/**
 * Orders activity definitions by their suggested priority, highest first; null definitions go
 * last.
 */
public class ActivityDefinitionByPriorityComparator implements Comparator<ActivityDefinition> {

    @Override
    public int compare(ActivityDefinition first, ActivityDefinition second) {
        if (first == null || second == null) {
            return first == second ? 0 : (first == null ? 1 : -1);
        }
        return Integer.compare(second.getSuggestedPriority(), first.getSuggestedPriority());
    }
}
