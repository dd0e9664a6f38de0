/*
 * Shows the photo attached to the oldest check-in and hides itself when there is none. refresh
 * caches the check-ins and the oldest one, loads the image, and then sets visibility through
 * shouldShowFragment. Because shouldShowFragment reads that cached check-in, it reports hidden
 * until refresh has run. The background is always white.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.RoundedImageViewWithShadow;

import java.util.List;

public class PhotosFragment extends CheckinDetailFragment {

    public static final String TAG = "PhotosFragment";

    private ICheckIn oldestCheckIn;
    private List<ICheckIn> checkIns;
    private View root;
    private RoundedImageViewWithShadow imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_photos, container, false);
        imageView = root.findViewById(R.id.fragment_note_with_photo_image);
        // The background color is constant, so it is set once here. refresh runs now because root
        // and imageView exist only from this point.
        root.setBackgroundColor(getBackgroundColor());
        refresh(getCheckIns());
        return root;
    }

    @Override
    public void refresh(List<ICheckIn> checkIns) {
        this.checkIns = checkIns;
        oldestCheckIn = APIObjectUtils.getOldestCheckIn(checkIns);
        String photoUri = APIObjectUtils.getPhotoUri(oldestCheckIn);
        // A null URI and the literal text null are both treated as no photo.
        if (photoUri != null && !"null".equalsIgnoreCase(photoUri)) {
            if (photoUri.startsWith("file") || photoUri.startsWith("http")) {
                PicassoImageLoader.loadMeassuredImage(photoUri, imageView);
            } else {
                // Bare local paths need a file:// scheme
                PicassoImageLoader.loadMeassuredImage("file://" + photoUri, imageView);
            }
        }
        // Visibility is decided after oldestCheckIn is updated, so it reflects the new list.
        int visibilty = shouldShowFragment() ? View.VISIBLE : View.GONE;
        root.setVisibility(visibilty);
    }


    @Override
    public boolean shouldShowFragment() {
        return oldestCheckIn != null
                && !TextUtils.isEmpty(APIObjectUtils.getPhotoUri(oldestCheckIn))
                && !"null".equalsIgnoreCase(APIObjectUtils.getPhotoUri(oldestCheckIn));
    }

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    public String getDetailFragmentTag() {
        return TAG;
    }


}
