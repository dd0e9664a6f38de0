/*
 * Turns a check-in's stat definitions into display rows of value, label and icon.
 * convertToDisplayElements first filters out stats that do not suit the check-in's activity. For
 * each remaining stat it looks up a number formatter by unit, then by property name. A formatted
 * row is built when a formatter exists, and a raw or sleep-time row otherwise. Stats whose value
 * cannot be found in the check-in are dropped, so the result can be shorter than the input.
 */
package com.tellalio.android.argus;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.sections.fragments.StatDisplayElement;
import com.tellalio.android.argus.check_ins.details.sections.fragments.StatElement;
import com.tellalio.android.argus.check_ins.timeline.formatters.FormatterFactory;
import com.tellalio.android.argus.check_ins.timeline.formatters.NumberFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.UnitDependantNumberFormatter;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class StatsFragmentConverter {

    private static final String LOG_TAG = StatsFragmentConverter.class.getSimpleName();


    /**
     * A null list gives an empty list, not null; the input list itself is not changed.
     */
    public List<StatDisplayElement> convertToDisplayElements(UnitsType unitsType, List<StatElement> statElements, ICheckIn checkIn) {
        List<StatDisplayElement> statDisplayElements = new ArrayList<>();
        if (statElements == null) {
            return statDisplayElements;
        }
        List<StatElement> trimedStatElements = trim(statElements, checkIn);
        for (StatElement statElement : trimedStatElements) {
            NumberFormatter formatter = getFormatter(statElement);
            StatDisplayElement element = null;
            if (formatter == null) {
                element = createDisplayElement(statElement, checkIn);
            } else {
                element = createDisplayElementFromFormatter(unitsType, formatter, statElement, checkIn);
            }
            // Stats whose value is missing from the check-in yield null and are left out, keeping
            // the output in input order.
            if (element != null) {
                statDisplayElements.add(element);
            }
        }
        return statDisplayElements;
    }

    private List<StatElement> trim(List<StatElement> statElements, ICheckIn checkIn) {

        // The activity definition decides whether pace or speed is shown; it may be null for an
        // unknown type or subtype.
        ActivityDefinition checkInActivityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(checkIn.getType(),checkIn.getSubtype());
        List<StatElement> examineElementList = new ArrayList<>();
        boolean displayActiveDuration = checkIn.containsProperty("activeDuration");

        for (StatElement deviceStatElement : statElements) {
            // Speed is dropped when pace is available or the definition is unknown, and pace is
            // dropped only when a known definition has no pace. For example, with no definition a
            // speed stat is removed but a pace stat stays. A plain duration is also dropped
            // whenever the check-in has an activeDuration.
            if ((deviceStatElement.getUnit().equals("speed")
                    && (checkInActivityDefinition == null || checkInActivityDefinition.isPaceUnitsAvailable())
                    )
                    || (deviceStatElement.getUnit().equals("pace")
                    && checkInActivityDefinition != null
                    && !checkInActivityDefinition.isPaceUnitsAvailable()
                    )
                    || (displayActiveDuration && deviceStatElement.getPropertyName().equals("duration"))) {
                continue;
            }
            examineElementList.add(deviceStatElement);
        }
        return examineElementList;
    }

    private StatDisplayElement createDisplayElement(StatElement statElement, ICheckIn checkIn) {

        // Reaching here means neither the unit nor the property name matched a formatter.
        Log.w(LOG_TAG, "Missing formatter: |" + statElement.getUnit() + "| |" + statElement.getPropertyName() + "|");
        // For sleep reports the value is shown as a time of day. When a sleepreport map exists it
        // is used even if it lacks the key, so the row then falls back to the check-in start time.
        if (checkIn.getType().equals("sleepreport")) {
            if (checkIn.containsProperty("sleepreport")) {
                Map<String, ?> sleepInfoMap = checkIn.getPropertyAsMap("sleepreport");
                return getSleepTimeStats(sleepInfoMap.get(statElement.getPropertyName()), checkIn, statElement);
            } else if (checkIn.containsProperty(statElement.getPropertyName())) {
                return getSleepTimeStats(checkIn.getProperty(statElement.getPropertyName()), checkIn, statElement);
            }
        }

        // Otherwise the raw property is shown as a string, with the display text unchanged.
        if (checkIn.containsProperty(statElement.getPropertyName())) {
            StatDisplayElement element = new StatDisplayElement(checkIn.getPropertyAsString(statElement.getPropertyName()),
                    statElement.getDisplayText(), statElement.getIcon());
            return element;
        } else {
            return null;
        }
    }

    private StatDisplayElement createDisplayElementFromFormatter(UnitsType unitsType, NumberFormatter formatter, StatElement statElement, ICheckIn checkIn) {
        // A top-level property takes precedence over the same key inside the sleepreport map.
        if (checkIn.containsProperty(statElement.getPropertyName())) {
            return createStatDisplayElement(unitsType, formatter, checkIn, statElement);
        } else if (checkIn.containsProperty("sleepreport")) {
            Map<String, ?> sleepInfoMap = checkIn.getPropertyAsMap("sleepreport");
            if (sleepInfoMap.containsKey(statElement.getPropertyName())) {
                // The map value is parsed through its string form, so a value that is not numeric
                // makes Double.valueOf throw NumberFormatException.
                double dValue = Double.valueOf(sleepInfoMap.get(statElement.getPropertyName()).toString());
                // Unit-dependent formatters receive the units type before formatting, so the same
                // stat can be shown in either unit system.
                if (formatter instanceof UnitDependantNumberFormatter) {
                    ((UnitDependantNumberFormatter) formatter).setUnitsType(unitsType);
                }
                Object formattedValue = formatter.format(dValue);
                return new StatDisplayElement(String.valueOf(formattedValue), TextUtils.capitalise(statElement.getDisplayText()
                .toLowerCase()), statElement.getIcon());
            }
        }
        return null;
    }

    private NumberFormatter getFormatter(StatElement statElement) {
        // The unit is tried first, and the property name is only used when no formatter is
        // registered for the unit.
        NumberFormatter formatter = FormatterFactory.getInstance().get(statElement.getUnit());
        if (formatter == null){
            formatter = FormatterFactory.getInstance().get(statElement.getPropertyName());
        }
        return formatter;
    }

    private StatDisplayElement getSleepTimeStats(Object property, ICheckIn checkIn, StatElement statElement) {
        SimpleDateFormat simpleDateFormat = DateUtils.getSimpleLocaleHourWithTimeZoneFormat(AppContextProvider.getContext());
        // Times are shown in the check-in's own time zone rather than the device zone.
        simpleDateFormat.setTimeZone(checkIn.countDateTimeZone().toTimeZone());
        Long start = checkIn.getStart();
        // A Long or Date value is formatted directly. Any other value, including null, shows the
        // check-in start time instead, or an empty string when there is no start.
        String axisMiddleText = (property instanceof Long || property instanceof Date) ?
                simpleDateFormat.format(property) :
                start != null ? simpleDateFormat.format(start) : "";
        return new StatDisplayElement(axisMiddleText, TextUtils.capitalise(statElement.getDisplayText()
                .toLowerCase()), statElement.getIcon());
    }

    private StatDisplayElement createStatDisplayElement(UnitsType unitsType, NumberFormatter formatter, ICheckIn checkIn, StatElement statElement) {
        if (formatter instanceof UnitDependantNumberFormatter) {
            UnitDependantNumberFormatter unitFormatter = (UnitDependantNumberFormatter) formatter;
            // The units type is set on the formatter object itself before it is used below.
            unitFormatter.setUnitsType(unitsType);
        }
        // The property is read as a double before formatting, and the result is turned into text
        // with String.valueOf.
        Object formattedValue = formatter.format(checkIn.getPropertyAsDouble(statElement.getPropertyName()));
        return new StatDisplayElement(String.valueOf(formattedValue), TextUtils.capitalise(statElement.getDisplayText()
                .toLowerCase()), statElement.getIcon());
    }

}
