/*
 * Delivers a check-in property as a list to a listener. If the check-in stores the property whole,
 * it is read directly. If it is stored under its fragmented name, it goes through the sync
 * service. Fragmented data comes from the service cache first; otherwise it is loaded
 * asynchronously from the server and reaches the listener later. Each branch ends in one success
 * or error callback, and a property absent in both forms succeeds with an empty list.
 */
package com.tellalio.android.argus.view.charts;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.check_ins.fragmented_properties.CheckInFragmentedPropertiesService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CheckInFragmentedAndNormalPropertyProvider<T> {
  private String propertyName;
  private CheckInPropertyFetchListener<T> checkInPropertyFetchListener;

  public interface CheckInPropertyFetchListener<T> {
    void onPropertyFetchSuccess(List<T> resultList);
    void onPropertyFetchError(String errorText);
  }

  public CheckInFragmentedAndNormalPropertyProvider(String propertyName, CheckInPropertyFetchListener<T> checkInPropertyFetchListener) {
    this.propertyName = propertyName;
    this.checkInPropertyFetchListener = checkInPropertyFetchListener;
  }

  public void fetchProperty(ICheckIn checkIn, CheckInsSyncServiceBinder binder) {
    if (checkIn.containsProperty(propertyName)) {
      List<T> resultList;
      // The "wavedata" property is read through getWaveform instead of the generic list accessor.
      if ("wavedata".equals(propertyName)) {
        resultList = (List<T>) checkIn.getWaveform();
      } else {
        resultList = (List<T>) checkIn.getPropertyAsList(propertyName);
      }
      checkInPropertyFetchListener.onPropertyFetchSuccess(resultList);
    } else if (checkIn.containsProperty(CheckInFragmentedPropertiesService.Companion.createFragmentedProperty(propertyName))) {
      final CheckInsSyncService checkInsSyncService = binder.getService();
      // A null service means the binder is not connected; this is reported as an error and not
      // retried.
      if (checkInsSyncService != null) {
        ArrayList<T> propertyList = checkInsSyncService.loadFragmentPropertyFromCache(checkIn, ArrayList.class, propertyName);
        if (propertyList != null) {
          checkInPropertyFetchListener.onPropertyFetchSuccess(propertyList);
        } else if (checkIn.getId() == null) {
          checkInPropertyFetchListener.onPropertyFetchError("CheckIn contains fragment, but does not check in ID! As result check profile cannot be loaded!");
        } else {
          // On a cache miss with an ID, the listener is called from the API callback once the load
          // finishes, carrying the result list or the exception text.
          checkInsSyncService.loadFragmentPropertyAsynchronous(checkIn, ArrayList.class, propertyName, new API.OnAPIAsyncResponse<ArrayList>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<ArrayList> request, ArrayList result) {
              checkInPropertyFetchListener.onPropertyFetchSuccess((List<T>) result);
            }

            @Override
            public void onAPIRequestFailure(APIRequest<ArrayList> request, APIException e) {
              checkInPropertyFetchListener.onPropertyFetchError("Exception while loading fragments from server! " + e);
            }
          });
        }
      } else {
        checkInPropertyFetchListener.onPropertyFetchError("CheckInsSyncService not connected!");
      }
    } else {
      // Absence in both forms is treated as success with no data, not as an error.
      checkInPropertyFetchListener.onPropertyFetchSuccess(Collections.<T>emptyList());
    }
  }
}
