package com.tellalio.android.argus.check_ins.details;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.ImageViewTarget;

/**
 * State pattern implementation for SocialCheckinFragment.
 */
abstract class SocialCheckinFragmentState {

    /**
     * Each state reads and writes the fragment's fields directly.
     */
    protected final SocialCheckinFragment socialCheckinFragment;

    public SocialCheckinFragmentState(SocialCheckinFragment socialCheckinFragment) {
        this.socialCheckinFragment = socialCheckinFragment;
    }

    protected ViewGroup photoNoteContainer;

    /**
     * Needs the fragment's rootView to be set. It assigns photoViewTarget and noteEditText on the
     * fragment, so those fields are valid only after a state has been initialised.
     */
    public void init() {
        photoNoteContainer = socialCheckinFragment.rootView.findViewById(R.id.social_checkin_photo_note_container);

        // Views
        socialCheckinFragment.photoViewTarget = initializeAndAddPhotoView(socialCheckinFragment.startTakingPhoto);
        // The hint is set by the concrete state, so each mode shows its own prompt.
        socialCheckinFragment.noteEditText = socialCheckinFragment.rootView.findViewById(R.id.completion_fragment_note);
        initNoteHint(socialCheckinFragment.noteEditText);
    }

    /**
     * Set proper note input hint.
     */
    protected abstract void initNoteHint(EditText noteEditText);

    /**
     * Create image view for best picture selection(if necessary) and return created(or retrieved) view.
     *
     * @param startTakingPhoto - basically this is on click Listener for photoView
     */
    protected abstract ImageViewTarget initializeAndAddPhotoView(View.OnClickListener startTakingPhoto);

    /**
     * Get photo mode depending placeholder.
     */
    public abstract Drawable getPhotoPlaceholder();

    /**
     * Init user profile photo or not depending current state.
     */
    public abstract void initUserProfilePhoto();

    /**
     * Clear all corresponding views(user profile photo).
     */
    public abstract void clear();
}
