/*
 * Maps layout resources of this module to their data binding classes. A layout resource id is
 * first turned into a local number through INTERNAL_LAYOUT_ID_LOOKUP, then the root view's tag is
 * checked against the expected "layout/<name>_0" string before the matching binding class is
 * built. getLayoutId goes the other way, from tag to resource id, convertBrIdToString turns
 * binding ids into property names, and collectDependencies returns the mappers of two other
 * modules. The lookup tables are filled once in static initializers and only read afterwards.
 */
package com.tellalio.android.argus.exercises;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.exercises.databinding.FragmentVideoPlayerBindingImpl;
import com.tellalio.android.argus.exercises.databinding.FragmentWorkoutplansGetreadyBindingImpl;
import com.tellalio.android.argus.exercises.databinding.ItemEquipmentBindingImpl;
import com.tellalio.android.argus.exercises.databinding.ViewVideoPlayerControlsLandscapeBindingImpl;
import com.tellalio.android.argus.exercises.databinding.ViewVideoPlayerControlsPotraitBindingImpl;
import com.tellalio.android.argus.exercises.databinding.ViewWorkoutPlayerPauseBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can mean
   * "not this module's layout".
   */
  private static final int LAYOUT_FRAGMENTVIDEOPLAYER = 1;

  private static final int LAYOUT_FRAGMENTWORKOUTPLANSGETREADY = 2;

  private static final int LAYOUT_ITEMEQUIPMENT = 3;

  private static final int LAYOUT_VIEWVIDEOPLAYERCONTROLSLANDSCAPE = 4;

  private static final int LAYOUT_VIEWVIDEOPLAYERCONTROLSPOTRAIT = 5;

  private static final int LAYOUT_VIEWWORKOUTPLAYERPAUSE = 6;

  /**
   * Keyed by R.layout id and valued by the local numbers above, sized for the six entries.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_video_player, LAYOUT_FRAGMENTVIDEOPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_workoutplans_getready, LAYOUT_FRAGMENTWORKOUTPLANSGETREADY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_equipment, LAYOUT_ITEMEQUIPMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_video_player_controls_landscape, LAYOUT_VIEWVIDEOPLAYERCONTROLSLANDSCAPE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_video_player_controls_potrait, LAYOUT_VIEWVIDEOPLAYERCONTROLSPOTRAIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_workout_player_pause, LAYOUT_VIEWWORKOUTPLAYERPAUSE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout id yields 0, which fails the check below, so the method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view lacks a tag throws instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTVIDEOPLAYER: {
          // Example: for R.layout.item_equipment the tag must be exactly
          // "layout/item_equipment_0"; any other tag throws IllegalArgumentException naming the
          // layout and the tag received.
          if("layout/fragment_video_player_0".equals(tag)) {
            return new FragmentVideoPlayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_video_player is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWORKOUTPLANSGETREADY: {
          if("layout/fragment_workoutplans_getready_0".equals(tag)) {
            return new FragmentWorkoutplansGetreadyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_workoutplans_getready is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMEQUIPMENT: {
          if("layout/item_equipment_0".equals(tag)) {
            return new ItemEquipmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_equipment is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWVIDEOPLAYERCONTROLSLANDSCAPE: {
          if("layout/view_video_player_controls_landscape_0".equals(tag)) {
            return new ViewVideoPlayerControlsLandscapeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_video_player_controls_landscape is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWVIDEOPLAYERCONTROLSPOTRAIT: {
          if("layout/view_video_player_controls_potrait_0".equals(tag)) {
            return new ViewVideoPlayerControlsPotraitBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_video_player_controls_potrait is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWWORKOUTPLAYERPAUSE: {
          if("layout/view_workout_player_pause_0".equals(tag)) {
            return new ViewWorkoutPlayerPauseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_workout_player_pause is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and no layout has a case here, so this method
      // returns null for every input that does not throw.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same value used for an unknown tag.
    if (tag == null) {
      return 0;
    }
    // Example: "layout/item_equipment_0" gives R.layout.item_equipment; the null check below
    // avoids unboxing a missing entry.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids outside 0 to 2 return null, since SparseArray.get gives null for absent keys; 1 gives
    // "name" and 2 gives "viewModel".
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 2 matches the two mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    // Lists the base adapters mapper and the core module's mapper so their layouts and ids can be
    // resolved alongside this module's.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.tellalio.android.argus.core.DataBinderMapperImpl());
    return result;
  }

  /**
   * The JVM initializes a nested holder class only on first use of its sKeys, so each table is
   * built the first time its lookup method runs.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "name");
      sKeys.put(2, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Maps the same "layout/<name>_0" tags that getDataBinder checks back to their R.layout ids.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/fragment_video_player_0", R.layout.fragment_video_player);
      sKeys.put("layout/fragment_workoutplans_getready_0", R.layout.fragment_workoutplans_getready);
      sKeys.put("layout/item_equipment_0", R.layout.item_equipment);
      sKeys.put("layout/view_video_player_controls_landscape_0", R.layout.view_video_player_controls_landscape);
      sKeys.put("layout/view_video_player_controls_potrait_0", R.layout.view_video_player_controls_potrait);
      sKeys.put("layout/view_workout_player_pause_0", R.layout.view_workout_player_pause);
    }
  }
}
