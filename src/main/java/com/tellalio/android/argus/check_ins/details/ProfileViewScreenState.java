/*
 * Screen state of the social check-in fragment that shows the user's profile picture in a
 * hexagonal photo-and-note layout. It inflates that layout into photoNoteContainer and keeps it
 * for clear, builds the note hint from the user's first name, uses an exercise image as the
 * placeholder, and loads the avatar from the API's profile picture URL into the fragment's photo
 * target. Fields userProfile and photoViewTarget are read straight from the fragment, so
 * initUserProfilePhoto needs both to be set first.
 */
package com.tellalio.android.argus.check_ins.details;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.ImageViewTarget;

class ProfileViewScreenState extends SocialCheckinFragmentState {

    private View hexagonalPhotoNoteView;

    public ProfileViewScreenState(SocialCheckinFragment socialCheckinFragment) {
        super(socialCheckinFragment);
    }

    @Override
    public ImageViewTarget initializeAndAddPhotoView(View.OnClickListener onClickListener) {
        hexagonalPhotoNoteView = View.inflate(photoNoteContainer.getContext(), R.layout.social_checkin_hexagonal_photo_note, null);
        photoNoteContainer.addView(hexagonalPhotoNoteView);

        final ImageView photoView = hexagonalPhotoNoteView.findViewById(R.id.fragment_note_with_photo_avatar);
        photoView.setOnClickListener(onClickListener);

        // The anonymous subclass's onBitmapFailed only calls the parent, so failures are handled
        // as in ImageViewTarget.
        return new ImageViewTarget(photoView){
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                super.onBitmapFailed(errorDrawable);
            }
        };
    }

    @Override
    public void initNoteHint(EditText noteEditText) {
        String completedActivity = "";
        // A non-blank first name fills the name pattern, which is then wrapped in the completion
        // pattern; a blank name sets no hint; a missing profile or first name gives the completion
        // pattern filled with an empty string.
        if (socialCheckinFragment.userProfile != null && socialCheckinFragment.userProfile.getFirstName() != null) {
            if (socialCheckinFragment.userProfile.getFirstName().trim().length() > 0) {
                completedActivity = socialCheckinFragment.getString(R.string.completion_activity_hint_name_pattern,
                        (socialCheckinFragment.userProfile != null) ? socialCheckinFragment.userProfile.getFirstName() : "");
                completedActivity = socialCheckinFragment.getString(R.string.completion_activity_hint_pattern, completedActivity);
                noteEditText.setHint(completedActivity);
            }
        } else {
            completedActivity = socialCheckinFragment.getString(R.string.completion_activity_hint_pattern, "");
            noteEditText.setHint(completedActivity);
        }
    }

    @Override
    public void clear() {
        if (hexagonalPhotoNoteView != null) {
            photoNoteContainer.removeView(hexagonalPhotoNoteView);
        }
    }

    @Override
    public Drawable getPhotoPlaceholder() {
        // A new drawable is fetched on each call; nothing is cached here.
        return ContextCompat.getDrawable(socialCheckinFragment.requireContext(), R.drawable.img_exercise);
    }

    @Override
    public void initUserProfilePhoto() {
        // The fragment's current photo load is cancelled before the avatar request starts on the
        // same photo target.
        socialCheckinFragment.cancelCurrentPhotoLoading();
        // The user id and the avatar_size dimension in pixels are passed to build the picture URL.
        PicassoImageLoader.buildAvatarRequest(
                API.getUserProfilePictureUrl(
                        socialCheckinFragment.userProfile.getId(),
                        socialCheckinFragment.getResources().getDimensionPixelSize(R.dimen.avatar_size)
                ),
                socialCheckinFragment.photoViewTarget.getImageView());
    }
}
