/*
 * A two-way lookup between GpsLayoutsId names and the layout resources they map to. Both maps are
 * keyed by resource entry names such as "tab_custom_gps_4a" instead of integer ids, and
 * getLayoutIdFromEnumName turns a name back into an id through Resources.getIdentifier. The
 * singleton reads the application context when it is first built.
 */
package com.tellalio.android.argus.check_ins.gps;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.AppContextProvider;

import java.util.HashMap;

public class GpsViewHelper {

    public enum GpsLayoutsId
    {
        TAB_CUSTOM_GPS_2, TAB_CUSTOM_GPS_3, TAB_CUSTOM_GPS_4_A, TAB_CUSTOM_GPS_4_B, TAB_CUSTOM_GPS_5, TAB_CUSTOM_GPS_6,
    }

    private HashMap<String,String> enumKeyToLayoutName = new HashMap<>();
    private HashMap<String,String> layoutNameToEnumName = new HashMap<>();

    private static GpsViewHelper instance;

    public static GpsViewHelper getInstance()
    {
        if ( instance == null)
        {
            instance = new GpsViewHelper();
        }
        return instance;
    }

    public GpsViewHelper()
    {
        register(GpsLayoutsId.TAB_CUSTOM_GPS_2, R.layout.tab_custom_gps_2);
        register(GpsLayoutsId.TAB_CUSTOM_GPS_3, R.layout.tab_custom_gps_3);
        register(GpsLayoutsId.TAB_CUSTOM_GPS_4_A, R.layout.tab_custom_gps_4a);
        register(GpsLayoutsId.TAB_CUSTOM_GPS_4_B, R.layout.tab_custom_gps_4b);
        register(GpsLayoutsId.TAB_CUSTOM_GPS_5, R.layout.tab_custom_gps_5);
        register(GpsLayoutsId.TAB_CUSTOM_GPS_6, R.layout.tab_custom_gps_6);
    }

    /**
     * Fills both maps with the same pair in opposite directions, so each registered layout can be
     * looked up from either side.
     */
    private void register(GpsLayoutsId id, int layoutId)
    {
        enumKeyToLayoutName.put(id.name(), AppContextProvider.getContext().getResources().getResourceEntryName(layoutId) );
        layoutNameToEnumName.put(AppContextProvider.getContext().getResources().getResourceEntryName(layoutId), id.toString() );
    }

    public int getLayoutIdFromEnumName(String enumId)
    {
        // An unknown or null enum name falls back to tab_custom_gps_3.
        if ( enumKeyToLayoutName.get(enumId) == null ) return R.layout.tab_custom_gps_3;

        return AppContextProvider.getContext().getResources().getIdentifier(
                    enumKeyToLayoutName.get(enumId),
                    "layout",
                    AppContextProvider.getContext().getPackageName());
    }

    /**
     * Returns null for a valid layout that was not registered; getResourceEntryName throws
     * Resources.NotFoundException if the id matches no resource.
     */
    public String getEnumNameFromLayoutId(int layoutId)
    {
        return layoutNameToEnumName.get(
                AppContextProvider.getContext().getResources().getResourceEntryName(layoutId)
        );
    }
}
