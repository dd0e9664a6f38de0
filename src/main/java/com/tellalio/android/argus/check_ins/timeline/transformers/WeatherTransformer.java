/*
 * Turns a weather check-in into an optional photo entry followed by one weather entry. The weather
 * entry shows the formatted high and low temperatures, a background drawable and an icon name. The
 * check-in's icon property is looked up in a table that maps condition names to background
 * drawables; unknown or missing names fall back to the sun background. A second table then maps
 * each background to the icon name stored in the entry. Photos use a nested photo type that
 * reports its own type and subtype. The temperature formatter follows setUnitsType and uses the
 * default units until that is called.
 */
package com.tellalio.android.argus.check_ins.timeline.transformers;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.check_ins.timeline.PhotoTimelineObjectCreator;
import com.tellalio.android.argus.check_ins.timeline.TimelineObjectsFactory;
import com.tellalio.android.argus.check_ins.timeline.decorators.UpperCaseDecorator;
import com.tellalio.android.argus.check_ins.timeline.formatters.TemperatureFormatter;
import com.tellalio.android.argus.check_ins.timeline.objects.PhotoTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.objects.WeatherTimelineObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherTransformer implements TimelineObjectsFactory.TransformingFactory {
    
    /**
     * These are boxed Integer fields, not compile-time constants, so they are assigned in textual
     * order; they must stay above the two map fields, or the maps would be built with null keys
     * and values.
     */
    private static final Integer BACKGROUND_STORM = R.drawable.weather_storm;

    private static final Integer BACKGROUND_RAIN = R.drawable.weather_rain;

    private static final Integer BACKGROUND_SUN = R.drawable.weather_sun;

    private static final Integer BACKGROUND_CLOUD = R.drawable.weather_cloud;

    private static final Integer BACKGROUND_SNOW = R.drawable.weather_snow;

    private static final Integer BACKGROUND_HOT = R.drawable.weather_hot;

    /**
     * Each static table is built once when the class loads and is only read afterwards.
     */
    private static final Map<String, Integer> BACKGROUNDS_IDS_MAP = createBackgroundIdsMap();

    private static final Map<Integer, String> ICONS_NAMES_FOR_BACKGROUND_IDS_MAP = createIconNamesForBackgroundIdsMap();

    private UnitsType mUnitsType;

    private TemperatureFormatter mTemperatureFormatter = new TemperatureFormatter(UnitsType.DEFAULT);

    private PhotoTimelineObjectCreator mPhotoTimelineObjectCreator = 
            new PhotoTimelineObjectCreator(new PhotoTimelineObjectCreator.PhotoTimelineObjectFactory() {
                @Override
                public PhotoTimelineObject newPhotoTimelineObject(ICheckIn checkIn, String photoPath) {
                    // Weather photos use their own prefix, passed as the first argument, which
                    // differs from the weather entry's prefix, and their own subclass, so the two
                    // entries made from one check-in stay distinguishable.
                    return new WeatherPhotoTimelineObject("photo:", "", checkIn, photoPath);
                }
            });

    /**
     * Several backgrounds share one icon name: both the sun and the hot backgrounds give "sun".
     */
    private static final Map<Integer, String> createIconNamesForBackgroundIdsMap() {
        final HashMap<Integer, String> map = new HashMap<Integer, String>();

        map.put(BACKGROUND_CLOUD, "cloudy");
        map.put(BACKGROUND_RAIN, "rain");
        map.put(BACKGROUND_SNOW, "snow");
        map.put(BACKGROUND_SUN, "sun");
        map.put(BACKGROUND_HOT, "sun");
        map.put(BACKGROUND_STORM, "storm");

        return map;
    }
    
    /**
     * Keys are condition names as found in the check-in's icon property; "sunny30" is not read
     * from a check-in but is substituted in createTimelineObjects for a sunny day with a high over
     * 30 °C.
     */
    private static final Map<String, Integer> createBackgroundIdsMap() {
        final HashMap<String, Integer> map = new HashMap<String, Integer>();

        map.put("chancetstorms", BACKGROUND_STORM);
        map.put("chanceflurries", BACKGROUND_SNOW);
        map.put("chancerain", BACKGROUND_RAIN);
        map.put("chancesleat", BACKGROUND_SNOW);
        map.put("chancesnow", BACKGROUND_SNOW);
        map.put("mostlysunny", BACKGROUND_SUN);
        map.put("unknown", BACKGROUND_SUN);
        map.put("tstorms", BACKGROUND_STORM);
        map.put("chanceflurries", BACKGROUND_SNOW);
        map.put("chancerain", BACKGROUND_RAIN);
        map.put("chancesleat", BACKGROUND_SNOW);
        map.put("clear", BACKGROUND_SUN);
        map.put("cloudy", BACKGROUND_CLOUD);
        map.put("flurries", BACKGROUND_SNOW);
        map.put("hazy", BACKGROUND_CLOUD);
        map.put("mostlycloudy", BACKGROUND_CLOUD);
        map.put("partlycloudy", BACKGROUND_CLOUD);
        map.put("partlysunny", BACKGROUND_SUN);
        map.put("rain", BACKGROUND_RAIN);
        map.put("sleat", BACKGROUND_SNOW);
        map.put("snow", BACKGROUND_SNOW);
        map.put("sunny", BACKGROUND_SUN);
        map.put("sunny30", BACKGROUND_HOT);

        return map;
    }

    @Override
    public void setUnitsType(UnitsType unitsType) {
        mUnitsType = unitsType;
        mTemperatureFormatter.setUnitsType(unitsType);
    }

    @Override
    public UnitsType getUnitsType() {
        return mUnitsType;
    }

    @Override
    public void createTimelineObjects(ICheckIn checkIn, List<TimelineObject> timelineObjects) {
        final PhotoTimelineObject photoTimeLineObject = mPhotoTimelineObjectCreator.createPhotoTimelineObjectIfPossible(checkIn);

        if (photoTimeLineObject != null)
            timelineObjects.add(photoTimeLineObject);

        // Each property may be absent; a null temperature only removes the matching title and does
        // not stop the entry being created.
        final Double temperatureMin = checkIn.getPropertyAsDouble("temperature_low");
        final Double temperatureMax = checkIn.getPropertyAsDouble("temperature_high");
        final String iconsPostfix = checkIn.getPropertyAsString("icon");

        // temperatures are in kelvins; 303.15 K is 30 °C
        final String iconName = temperatureMax != null && temperatureMax > 303.15
                && "sunny".equals(iconsPostfix) ? "sunny30"
                : iconsPostfix;

        // A null or unknown icon name gives the sun background; for example, an icon of "sunny"
        // with a high of 305 K becomes "sunny30" and gives the hot background.
        final Integer backgroundId = BACKGROUNDS_IDS_MAP.containsKey(iconName) ? 
                BACKGROUNDS_IDS_MAP.get(iconName) : BACKGROUND_SUN;
        
        // Every background the first table can return, and the sun default, is a key in this
        // table, so the "sun" fallback only matters if the two tables drift apart; the 305 K
        // example yields "sun".
        final String icon = ICONS_NAMES_FOR_BACKGROUND_IDS_MAP.containsKey(backgroundId) ? ICONS_NAMES_FOR_BACKGROUND_IDS_MAP
                .get(backgroundId) : "sun";
        
        // The low temperature becomes the second title and the high becomes the first, so the
        // argument order in the constructor below places the high first.
        final CharSequence title2 = temperatureMin != null
                ? mTemperatureFormatter.format(temperatureMin, UpperCaseDecorator.INSTANCE) :
                        null;
        final CharSequence title1 = temperatureMax != null
                ? mTemperatureFormatter.format(temperatureMax, UpperCaseDecorator.INSTANCE) :
                        null;
        
        // This entry is always added, even when both temperatures and the icon are missing; in
        // that case it carries null titles with the sun background and icon.
        timelineObjects.add(new WeatherTimelineObject("weather:", "", checkIn, title1, title2, 
                icon, backgroundId));
    }
    
    /**
     * Fixes the type and subtype reported by weather photo entries, whatever the check-in holds,
     * so they are grouped apart from the check-in's own type.
     */
    private static class WeatherPhotoTimelineObject extends PhotoTimelineObject {

        public WeatherPhotoTimelineObject(String idPrefix, String id, ICheckIn checkIn, String photoPath) {
            super(idPrefix, id, checkIn, photoPath);
        }

        @Override
        public String getSubtype() {
            return "Weather";
        }

        @Override
        public String getType() {
            return "date";
        }
    }
}
