/*
 * Shows the oldest check-in's photo at half the screen height. onViewCreated calls refresh, which
 * schedules a delayed progress-bar reveal and asks PicassoImageLoader to load the photo URI into
 * the image view, with this fragment as the Callback. onSuccess and onError cancel the pending
 * reveal, hide the bar and re-lay out the image. The handler is created in onCreate, so it exists
 * before refresh dereferences it.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.view.ViewCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.ImageViewTarget;
import com.squareup.picasso.Callback;

import java.util.List;

/**
 * Fragment showing the check-in's photo
 */
public class NonScrollablePhotoFragment extends CheckinDetailFragment implements Callback{
    /**
     * Milliseconds to wait before the progress bar is revealed.
     */
    private static final int PROGRESSBAR_SHOW_DELAY = 1000;

    public static final String TAG = "NonScrollablePhotoFragment";

    private ImageView imageView;
    private ProgressBar progressBar;
    private ImageViewTarget mImageViewTarget;
    /**
     * Holds only the delayed progress-bar reveal; it is created in onCreate and cleared by
     * onSuccess and onError.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_food, container, false);
        imageView = root.findViewById(R.id.fragment_food_imageview);
        progressBar = root.findViewById(R.id.fragment_food_progressbar);
        // This fragment is also registered as the target's callback.
        mImageViewTarget = new ImageViewTarget(imageView);
        mImageViewTarget.setCallback(this);

        // For example, a 1920 px tall display gives a 960 px section.
        final WindowManager wm = (WindowManager) inflater.getContext().getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);

        // half of the screen height
        root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (size.y / 2.0)));

        return root;
    }

    @Override
    public int getBackgroundColor() {
        final int backgroundColor = DetailsBackgroundColorResolver.getBackgroundColor(getActivityDefinition());

        // Fills the image view with the color as a placeholder until a photo replaces it.
        if (imageView != null) {
            imageView.setImageDrawable(new ColorDrawable(backgroundColor));
        }

        return backgroundColor;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs as soon as the view exists.
        refresh(getCheckIns());
    }
    @Override
    public void onSuccess() {
        if (handler != null) {
            // Cancels the pending reveal, so a photo loaded within 1000 ms never shows the bar.
            handler.removeCallbacksAndMessages(null);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // Re-lays out and redraws the image view so the image is drawn at its new size.
        imageView.requestLayout();
        ViewCompat.postInvalidateOnAnimation(imageView);
    }

    @Override
    public void onError() {
        // Performs the same cleanup as onSuccess, so a failed load also hides the bar.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        imageView.requestLayout();
        ViewCompat.postInvalidateOnAnimation(imageView);
    }

    @Override
    public void refresh(final List<ICheckIn> oldestCheckIns) {
        // The photo URI is taken from the oldest check-in, not from the list passed in.
        final String imageUri = APIObjectUtils.getPhotoUri(getOldestCheckIn());

        // show loading progress bar only if loading takes long time
        handler.postDelayed(() -> {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }, PROGRESSBAR_SHOW_DELAY);

        // Completion is reported through onSuccess or onError on this fragment.
        PicassoImageLoader.loadMeassuredImage(imageUri,this.imageView, this);
    }

    @Override
    public boolean shouldShowFragment() {
        final ICheckIn checkIn = getOldestCheckIn();
        // The fragment shows only for a check-in with a "photos" property.
        return checkIn != null && checkIn.containsProperty("photos");
    }

    @Override
    public String getDetailFragmentTag() {
        return TAG;
    }

    @Override
    public boolean isFabAttached() {
        return true;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }
}
