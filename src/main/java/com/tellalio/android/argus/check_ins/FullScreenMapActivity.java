/*
 * Shows a stored map track full screen, colored for one activity definition, with a toggle between
 * normal and satellite views. Settings come from the saved state or, on first launch, from the
 * intent extras, with defaults for map type, type and subtype; with neither source, the activity
 * finishes at once. MapContainer reads the path from a file and attaches its map fragment, and
 * onSaveInstanceState has it write the path back to a file.
 */
package com.tellalio.android.argus.check_ins;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.tellalio.android.argus.MapContainer;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.view.FillingView;
import com.google.android.gms.maps.GoogleMap;

public class FullScreenMapActivity extends AppCompatActivity{

    public static final String INTENT_EXTRA_KEY_MAP_TYPE = "MapType";
    public static final String INTENT_EXTRA_KEY_MAP_FILE_PATH  = "MapFilePath";
    public static final String INTENT_EXTRA_KEY_TYPE = "Type";
    public static final String INTENT_EXTRA_KEY_SUBTYPE = "Subtype";

    private MapContainer mMapContainer;
    private ActivityDefinition mActivityDefinition;
    private FillingView mToolbar;
    private ToggleButton mMapTypeToggleButton;
    private String mType;
    private String mSubtype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_sceen_map);

        mToolbar = (FillingView) findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_main);
        mMapTypeToggleButton = (ToggleButton) findViewById(R.id.toggle_button_map_type_view);

        // Restored state wins over the intent, so the type, subtype and map path saved in
        // onSaveInstanceState are reused after recreation.
        if(savedInstanceState == null){
            savedInstanceState = getIntent().getExtras();
        }

        if(savedInstanceState == null){
            finish();
            return;
        }

        // Absent values fall back to MAP_TYPE_NORMAL, "activity" and "running".
        int mapType = savedInstanceState.getInt(INTENT_EXTRA_KEY_MAP_TYPE,GoogleMap.MAP_TYPE_NORMAL);
        final String mapFilePath;
        mType = savedInstanceState.getString(INTENT_EXTRA_KEY_TYPE, "activity");
        mSubtype = savedInstanceState.getString(INTENT_EXTRA_KEY_SUBTYPE, "running");

        mActivityDefinition = ActivityDefinitionsProvider.getInstance()
                .getActivityForType(mType, mSubtype);

        // A missing key gives "" and a present key may give null; only null skips
        // readMapPathFromFile, so "" is still passed through.
        if(savedInstanceState.containsKey(INTENT_EXTRA_KEY_MAP_FILE_PATH))
            mapFilePath = savedInstanceState.getString(INTENT_EXTRA_KEY_MAP_FILE_PATH,null);
        else
            mapFilePath = "";

        mMapContainer = MapContainer.newInstance();
        mMapContainer.setActivityDefinition(mActivityDefinition);
        if(mapFilePath != null)
            mMapContainer.readMapPathFromFile(mapFilePath);
        mMapContainer.attachMapFragment(mapType, getSupportFragmentManager(), false, this);

        initBackArrow();

        initColorTheme();

        // The button background is a shadowed mask tinted in MULTIPLY mode, with the definition's
        // icon color passed for both colors.
        Drawable controlDrawable = new TintDrawableHelper(this)
                .getControlDrawable(null,
                                    mActivityDefinition.getIconColor(),
                                    mActivityDefinition.getIconColor(),
                                    R.drawable.button_mask_with_shadows, PorterDuff.Mode.MULTIPLY);

        mMapTypeToggleButton.setBackground(controlDrawable);

        // Checked means satellite, both for the initial state and in the listener below.
        mMapTypeToggleButton.setChecked(mapType == GoogleMap.MAP_TYPE_SATELLITE);

        mMapTypeToggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mMapContainer.setMapType(isChecked ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
        });
    }

    private void initColorTheme() {
        // The transparent color set next replaces this background; the visible toolbar fill comes
        // from setColor.
        mToolbar.setBackgroundColor(DetailsBackgroundColorResolver.getBackgroundColor(mActivityDefinition));
        mToolbar.setBackgroundColor(Color.TRANSPARENT);
        mToolbar.setColor(DetailsBackgroundColorResolver.getToolbarColor(mActivityDefinition));
        ColorUtils.setStatusBarColor(this, DetailsBackgroundColorResolver.getStatusBarColorForLollipop(mActivityDefinition), DetailsBackgroundColorResolver.getToolbarColor(mActivityDefinition));
        ColorUtils.setToolbarTextAndIconColors(mToolbar, Color.WHITE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        // MapContainer writes the path to a file and returns a path string, which onCreate reads
        // back under the same key.
        outState.putString(INTENT_EXTRA_KEY_MAP_FILE_PATH,mMapContainer.saveMapPathToFile());
        outState.putString(INTENT_EXTRA_KEY_TYPE, mType);
        outState.putString(INTENT_EXTRA_KEY_SUBTYPE, mSubtype);
    }

    /**
     * Override the back arrow
     */
    private void initBackArrow() {
        // The back arrow defers to onBackPressed, so it leaves the screen like the system back
        // key.
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
    }


}
