package com.tellalio.android.argus.check_ins.timeline;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.db.ObjectCursor;

/**
 * Items are addressed by section and item position.
 */
public interface TimelineCursor extends ObjectCursor<TimelineObject, ICheckIn> {

  int getSectionsCount();
  int getItemsCount(int sectionPosition);
  /**
   * LocalTimelineObjectsCreator treats item (0,0) as the newest and expects later positions to be
   * older or equal.
   */
  TimelineObject getObjectAtItemPath(int sectionPosition, int itemPosition);

  /**
   * Returns units type used to represent weight/calories etc.
   * @return Units type used to represent weight/calories etc.
   */
  UnitsType getUnitsType();

  /**
   * Sets units type which will be later used to represent weight/calories etc.
   */
  void setUnitsType(UnitsType unitsType);
  void setUserProfile(UserProfile userProfile);
}
