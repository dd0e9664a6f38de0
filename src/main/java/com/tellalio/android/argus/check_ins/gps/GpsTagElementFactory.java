/*
 * Builds the catalog of GPS keyboard tiles once and splits it into two keyboard pages. The
 * constructor fills the 28-entry item list, disables each tile that TextViewDecoratorsFactory has
 * no decorator for, builds the two page lists, and then collects the decorated tiles; each later
 * step reads the list that the first step made. The page lists hold the same element objects as
 * the item list, so selection or enabled changes made through one are seen through the others. A
 * lazily created static instance keeps all of this for the life of the process.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.content.Context;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.UnitsUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GpsTagElementFactory {

    /**
     * Set by the first getInstance call; later calls return it whatever units they pass.
     */
    private static GpsTagElementFactory instance;
    /**
     * Maps a tile id to a page number, 1 for the first page and 2 for the second; it is filled
     * while the page lists are built.
     */
    private Map<String,Integer> tagKeyToPageIndex = new HashMap<>();

    public GpsTagElementFactory(UnitsType units, Context context) {
        fillItemData(units, context);
        disableTilesWithoutDecorator();
        fillFragmentData(context);
        fillListHoldersWithValidators();
    }

    public static GpsTagElementFactory getInstance( UnitsType units )
    {
        if ( instance == null)
        {
            instance = new GpsTagElementFactory(units, AppContextProvider.getContext());
        }
        return instance;
    }

    private ArrayList<GpsTextViewHolderElement> itemsData;
    private ArrayList<GpsTextViewHolderElement> firstFragmentData;
    private ArrayList<GpsTextViewHolderElement> secondFragmentData;
    private ArrayList<GpsTextViewHolderElement> listHoldersWithValidators;

    /**
     * Uses the same decorator test as disableTilesWithoutDecorator, but inverted, so at
     * construction this list holds exactly the items that step left enabled.
     */
    private void fillListHoldersWithValidators()
    {
        listHoldersWithValidators = new ArrayList<>();

        for(GpsTextViewHolderElement gpsTextViewHolderElement: itemsData)
        {
            if ( TextViewDecoratorsFactory.getInstance().getDecorator(gpsTextViewHolderElement.getId()) != null )
            {
                listHoldersWithValidators.add(gpsTextViewHolderElement);
            }
        }
    }

    /**
     * List positions matter, because the page split cuts at index 14; the index comments mark
     * positions. The values such as "0:26:03" are sample readings, and their unit strings are
     * resolved from the given units.
     */
    private void fillItemData(UnitsType units, Context context)
    {
        itemsData = new ArrayList<>();

        String distanceShortUnit = UnitsUtils.getShortDistanceUnit( context, units);
        String distanceLongUnit = UnitsUtils.getLongDistanceUnit( context, units);
        String speedUnits = UnitsUtils.getLongSpeedUnit( context, units);

        // 0
        itemsData.add( new GpsTextViewHolderElement("duration", context.getString(R.string.customize_gps_tile_duration),  "0:26:03", "") );
        itemsData.add( new GpsTextViewHolderElement("pace", context.getString(R.string.customize_gps_tile_pace),  "5:31",  "") );
        itemsData.add( new GpsTextViewHolderElement("speed", context.getString(R.string.customize_gps_tile_speed),  "33", speedUnits ) );
        itemsData.add( new GpsTextViewHolderElement("elevation", context.getString(R.string.customize_gps_tile_elevation), "24", distanceShortUnit ) );
        itemsData.add( new GpsTextViewHolderElement("heartrate2", context.getString(R.string.customize_gps_tile_heart_rate), "44",  "bpm" ) );
        itemsData.add( new GpsTextViewHolderElement("distance2", context.getString(R.string.customize_gps_tile_distance), "14.2", distanceLongUnit) );
        itemsData.add( new GpsTextViewHolderElement("avg-pace", context.getString(R.string.customize_gps_tile_avg_pace), "4:22", distanceLongUnit) );
        itemsData.add( new GpsTextViewHolderElement("avg-speed", context.getString(R.string.customize_gps_tile_avg_speed), "5:22", speedUnits) );
        itemsData.add( new GpsTextViewHolderElement("elev-gain", context.getString(R.string.customize_gps_tile_elev_gain), "22", distanceShortUnit ) );
        itemsData.add( new GpsTextViewHolderElement("avg-HR", context.getString(R.string.customize_gps_tile_avg_heart_rate),  "123",  "bpm") ) ;
        itemsData.add( new GpsTextViewHolderElement("steps", context.getString(R.string.customize_gps_tile_steps),  "2214",  "") ) ;
        itemsData.add( new GpsTextViewHolderElement("split-pace", context.getString(R.string.customize_gps_tile_split_pace),  "3:21",  distanceLongUnit) ) ;
        itemsData.add( new GpsTextViewHolderElement("max-speed", context.getString(R.string.customize_gps_tile_max_speed), "3:20", speedUnits ) );
        itemsData.add( new GpsTextViewHolderElement("elev-loss", context.getString(R.string.customize_gps_tile_elev_loss), "1", distanceShortUnit ) );
        itemsData.add( new GpsTextViewHolderElement("cadence", context.getString(R.string.customize_gps_tile_cadence), "153", "spm") ) ;


        // 15
        itemsData.add( GpsTextViewHolderElement.createPlaceholder() );
        // Placeholders fill positions 15 to 17, so calories lands at index 18; all placeholders
        // share one id.
        itemsData.add( GpsTextViewHolderElement.createPlaceholder() );
        itemsData.add( GpsTextViewHolderElement.createPlaceholder() );

        itemsData.add( new GpsTextViewHolderElement("calories", context.getString(R.string.customize_gps_tile_calories), "4234",  "") );

        // 19
        itemsData.add( GpsTextViewHolderElement.createPlaceholder() );
        itemsData.add( GpsTextViewHolderElement.createPlaceholder() );
        itemsData.add( GpsTextViewHolderElement.createPlaceholder() );
        itemsData.add( GpsTextViewHolderElement.createPlaceholder() );

        // The clock tile's sample value is the time at which the factory is built; because the
        // instance is kept, the value does not move forward afterwards.
        SimpleDateFormat formatTime = DateUtils.getSimpleLocaleHourWithTimeZoneFormat( context );
        itemsData.add( new GpsTextViewHolderElement("clock", context.getString(R.string.customize_gps_tile_clock), formatTime.format(new Date()), "") );

        // 24-27
        itemsData.add( GpsTextViewHolderElement.createPlaceholder() );
        itemsData.add( GpsTextViewHolderElement.createPlaceholder() );
        itemsData.add( GpsTextViewHolderElement.createPlaceholder() );
        itemsData.add( GpsTextViewHolderElement.createPlaceholder() );

    }

    /**
     * Clears enabled for any item whose id has no decorator, which disables the placeholders
     * unless a decorator is registered under their shared id.
     */
    private void disableTilesWithoutDecorator()
    {
        for(GpsTextViewHolderElement gpsTextViewHolderElement: itemsData)
        {
            if ( TextViewDecoratorsFactory.getInstance().getDecorator(gpsTextViewHolderElement.getId()) == null )
            {
                gpsTextViewHolderElement.setEnabled(false);
            }
        }
    }

    /**
     * Split point: indices 0 to 13 go on the first page and 14 onward on the second, so cadence
     * (index 14) follows the back button on page two.
     */
    private static final int FIRST_FRAGMENT_MAX_ELEMENTS = 14;
    private void fillFragmentData(Context context)
    {
        createFirstFragmentData(context);
        createSecondFragmentData(context);
    }

    private void createFirstFragmentData(Context context) {
        firstFragmentData = new ArrayList<>();
        // The 14 items plus the appended forward button give 15 tiles.
        for(int index = 0; index < FIRST_FRAGMENT_MAX_ELEMENTS; index++)
        {
            GpsTextViewHolderElement item = itemsData.get(index);
            firstFragmentData.add(item);
            // The page numbers stored here are 1-based, unlike the 0-based positions that
            // getFragmentDataByPosition takes.
            tagKeyToPageIndex.put(item.getId(),1);
        }
        // Enabled is set explicitly because pager buttons are not in itemsData and never pass
        // through disableTilesWithoutDecorator.
        GpsTextViewHolderElement element = GpsTextViewHolderElement.createPagerFlow("arrow-forward", context.getString(R.string.gps_custom_keyboard_more) );
        element.setEnabled(true);
        firstFragmentData.add( element );
    }

    private void createSecondFragmentData(Context context) {
        secondFragmentData = new ArrayList<>();

        // Takes indices 14 to 27, which is 14 items; with the back button inserted at position 0,
        // this page also has 15 tiles.
        for(int index = FIRST_FRAGMENT_MAX_ELEMENTS; index < itemsData.size();index++)
        {
            GpsTextViewHolderElement item = itemsData.get(index);
            secondFragmentData.add(item);
            // Placeholders share one id, so after this loop their map entry holds 2.
            tagKeyToPageIndex.put(item.getId(),2);
        }
        GpsTextViewHolderElement element = GpsTextViewHolderElement.createPagerFlow("arrow-back", context.getString(R.string.gps_custom_keyboard_back) );
        element.setEnabled(true);
        secondFragmentData.add( 0, element );
    }


    /**
     * A linear search by id; an unknown or null id returns the first item (duration) instead of
     * null.
     */
    public GpsTextViewHolderElement getElement(String id)
    {
        for( GpsTextViewHolderElement element : itemsData )
        {
            if ( element.getId().equals(id))
            {
                return element;
            }
        }
        return itemsData.get(0);
    }


    /**
     * Returns the factory's own list, so callers that change it change the shared catalog.
     */
    public ArrayList<GpsTextViewHolderElement> getItemsData()
    {
        return itemsData;
    }

    /**
     * The position is 0-based: 0 gives the first page, 1 gives the second, and any other value
     * gives null.
     */
    public ArrayList<GpsTextViewHolderElement> getFragmentDataByPosition(int position) {
        if (position < 0 || position >= 2) return null;

        return position == 0 ? firstFragmentData : secondFragmentData ;
    }

    /**
     * Returns the 1-based page number, or 0 when the tag is null or unknown; for example, "pace"
     * gives 1 and "cadence" gives 2.
     */
    public int getFragmentIndexWithTag(String tagKey)
    {
        if ( tagKeyToPageIndex == null || tagKey == null || !tagKeyToPageIndex.containsKey(tagKey) )
        {
            return 0;
        }

        return tagKeyToPageIndex.get(tagKey);
    }

    public ArrayList<GpsTextViewHolderElement> getListHoldersWithValidators() {
        return listHoldersWithValidators;
    }


}
