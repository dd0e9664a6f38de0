/*
 * Screen state of the social check-in fragment for attaching a photo: it inflates a photo-and-note
 * layout into the fragment's photoNoteContainer, shows a tinted camera icon as the placeholder and
 * sets a generic note hint. The inflated view is kept so clear can remove it again.
 * initializeAndAddPhotoView and getPhotoPlaceholder share one placeholder drawable.
 */
package com.tellalio.android.argus.check_ins.details;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.ImageViewTarget;

class PhotoViewScreenState extends SocialCheckinFragmentState {

    private View photoNoteView;
    private Drawable photoPlaceholder;

    public PhotoViewScreenState(SocialCheckinFragment socialCheckinFragment) {
        super(socialCheckinFragment);

    }

    @Override
    public ImageViewTarget initializeAndAddPhotoView(View.OnClickListener onClickListener) {
        // Inflated without a parent and then added, so the kept reference is the row itself, which
        // clear later removes.
        photoNoteView = View.inflate(photoNoteContainer.getContext(), R.layout.social_checkin_photo_note, null);
        photoNoteContainer.addView(photoNoteView);

        final ImageView photoView = photoNoteView.findViewById(R.id.fragment_note_with_photo_avatar);

        initPhotoPlaceholder();
        photoView.setImageDrawable(photoPlaceholder);
        photoView.setBackgroundResource(R.color.graybg);
        photoView.setOnClickListener(onClickListener);

        return new ImageViewTarget(photoView);
    }

    public void initPhotoPlaceholder(){
        photoPlaceholder = ContextCompat.getDrawable(socialCheckinFragment.requireContext(), R.drawable.baseline_photo_camera_white_18dp);
        // Multiplying the white icon by the parsed colour leaves it in that colour.
        photoPlaceholder.setColorFilter(Color.parseColor("#FFBABABA"), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void initNoteHint(EditText noteEditText) {
        noteEditText.setHint(R.string.how_was_it);
    }

    @Override
    public void clear() {
        // Does nothing if no view has been added yet.
        if (photoNoteView != null) {
            photoNoteContainer.removeView(photoNoteView);
        }
    }

    /**
     * Empty in this state, so no profile picture is loaded.
     */
    @Override
    public void initUserProfilePhoto() {

    }

    @Override
    public Drawable getPhotoPlaceholder() {
        // A placeholder is created here only when none exists yet. Otherwise this
        // returns the one set by initializeAndAddPhotoView or an earlier call.
        if (photoPlaceholder == null) initPhotoPlaceholder();
        return photoPlaceholder;
    }
}
