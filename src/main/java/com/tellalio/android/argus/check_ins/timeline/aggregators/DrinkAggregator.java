/*
 * Collapses a group of drink check-ins into one aggregated timeline entry whose counter shows the
 * summed amount. The first check-in supplies the title and, through its type and subtype, the
 * activity definition. That definition's unit name picks a plurals resource for an upper-cased
 * quantity phrase. Any other unit, or a missing definition, falls back to the bare number. The
 * finished entry is appended to the caller's target list.
 */
package com.tellalio.android.argus.check_ins.timeline.aggregators;

import android.content.Context;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.timeline.TimelineObjectsFactory;
import com.tellalio.android.argus.check_ins.timeline.decorators.UpperCaseDecorator;
import com.tellalio.android.argus.check_ins.timeline.objects.AggregatedTimelineObject;
import com.tellalio.android.argus.utils.AppContextProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrinkAggregator implements TimelineObjectsFactory.AggregatingFactory {

    /**
     * Keys are unit names as returned by ActivityDefinition.getUnitName(); any name not listed
     * leaves the counter as a plain number.
     */
    public static final Map<String, Integer> UNIT_NAMES_TO_PLURALS_IDS_MAP = createUnitNamesToPluralsIdsMap();

    private static final Map<String, Integer> createUnitNamesToPluralsIdsMap() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("can", R.plurals.unit_can);
        map.put("bottle", R.plurals.unit_bottle);
        map.put("cup", R.plurals.unit_cup);
        map.put("glass", R.plurals.unit_glass);
        map.put("shot", R.plurals.unit_shot);
        return map;
    }

    private Context mApplicationContext;
    private UnitsType mUnitsType;

    public DrinkAggregator() {
        // Captured once at construction and used later to resolve plurals resources.
        mApplicationContext = AppContextProvider.getContext();
    }

    @Override
    public void setUnitsType(UnitsType unitsType) {
        mUnitsType = unitsType;
    }

    @Override
    public UnitsType getUnitsType() {
        return mUnitsType;
    }

    @Override
    public void createTimelineObjects(String type, List<ICheckIn> checkIns, List<TimelineObject> target) {
        // checkIns must hold at least one element, since get(0) fails on an empty list; this first
        // entry labels the whole group.
        final ICheckIn firstCheckin = checkIns.get(0);
        String title = TimelineObjectsFactory.getTitle(firstCheckin);

        int amount = 0;
        for (ICheckIn checkIn : checkIns) {
            // Each value is truncated to int before summing, so values 1.7 and 2.6 add up to 3,
            // not 4.
            amount += (int) checkIn.getValue();
        }

        CharSequence counterValue;
        ActivityDefinitionsProvider activityDefinitionsProvider = ActivityDefinitionsProvider.getInstance();
        ActivityDefinition activityDefinition = activityDefinitionsProvider.getActivityForType(
                firstCheckin.getType(),
                firstCheckin.getSubtype()
        );
        Integer pluralsId = null;
        if (activityDefinition != null) {
            pluralsId = UNIT_NAMES_TO_PLURALS_IDS_MAP.get(activityDefinition.getUnitName());
        }
        if (pluralsId != null) {
            // amount is passed twice, once to choose the plural form and once as the format
            // argument; the phrase is then upper-cased in the default locale.
            counterValue = UpperCaseDecorator.INSTANCE.decorate(mApplicationContext.getResources().getQuantityString(
                    pluralsId,
                    amount,
                    amount
            ));
        } else {
            counterValue = String.valueOf(amount);
        }

        target.add(new AggregatedTimelineObject(
                        checkIns,
                        counterValue,
                        title
                )
        );
    }
}
