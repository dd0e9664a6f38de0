package com.tellalio.android.argus.mealplans.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.tellalio.android.argus.utils.framework.DisposableFragment;

/**
 * This Fragment's UI is only created when it is in view.
 * This Fragment is only created once. That is, if this fragment goes out of view and comes to view again,
 * its ui is never re-created.
 * Implementing class must implement `setupUi()` in which the fragment's UI is created.
 */
 public abstract class LazyFragment extends DisposableFragment {

   public boolean uiInitialized;
   private boolean isVisible;

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // A visible hint that arrived before the view existed is replayed here, so setupUi gets a
      // non-null root view.
      if(isVisible && !uiInitialized){
         setUserVisibleHint(true);
      }
   }

   @Override
   public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);


      isVisible = isVisibleToUser;
      if(isVisibleToUser && !uiInitialized){
         // Without an activity nothing is built and uiInitialized stays false, so a later visible
         // hint retries.
         if(getActivity() == null) return;
         setupUi(LayoutInflater.from(getActivity()), getView());
         uiInitialized = true;
      }
   }


   protected abstract void setupUi(LayoutInflater inflater, View rootView);
}
