/*
 * Base for the per-type descriptions of check-in detail screens. On construction it asks the
 * subclass for an ordered list of section tags, resolves each through
 * CheckInDetailFragmentResolver, and keeps the fragments it finds. fillData then hands every
 * fragment the same check-in list. The layout queries for background, scrolling, FAB position and
 * editability all read that fragment list. Subclasses mostly override the text and color resource
 * ids, which default to transparent colors and food strings.
 */
package com.tellalio.android.argus.check_ins.details.sections.descriptors;

import android.graphics.Color;
import android.os.Bundle;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.ICheckInChangedListener;
import com.tellalio.android.argus.check_ins.details.sections.fragments.CheckInDetailFragmentResolver;
import com.tellalio.android.argus.check_ins.details.sections.fragments.CheckinDetailFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.StatElement;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class CheckInFragmentsDescriptor {

    /**
     * This runs from this class's constructor before subclass fields are initialised, so overrides
     * must build their list without using instance fields.
     */
    protected abstract List<String> getFragmentsTags();

    private static final String LOG_TAG = "CheckInFragmentsDescriptor";

    public final int getRootBackgroundColor() {
        if(fragments == null || fragments.isEmpty()) {
            return Color.WHITE;
        }
        // The last resolved fragment decides the background, for example the tag section on the
        // glucose screens or the community section for food.
        CheckinDetailFragment lastFragment = fragments.get(fragments.size() - 1);
        return lastFragment.getBackgroundColor();
    }

    /**
     * True only when the first fragment's oldest check-in belongs to the signed-in user and at
     * least one fragment is editable from the completion screen only.
     */
    public boolean isEditableFromCompletionScreen() {
        if (fragments == null) {
            Log.w(LOG_TAG, "isEditableFromCompletionScreen: fragments are null!");
            return false;
        }

        if (!isCurrentUser()) {
            Log.d(LOG_TAG, "isEditableFromCompletionScreen: is not current user");
            return false;
        }

        for (final CheckinDetailFragment fragment : fragments) {
            if (fragment.getEditability() == CheckinDetailFragment.Editability.FROM_COMPLETION_ONLY) {
                return true;
            }
        }

        Log.d(LOG_TAG, "isEditableFromCompletionScreen: not found");
        return false;
    }

    private boolean isCurrentUser() {
        // Only the first fragment's oldest check-in is checked, and an empty list counts as not
        // the current user.
        return !fragments.isEmpty() && isCurrentUser(fragments.get(0).getOldestCheckIn());
    }

    public static boolean isCurrentUser(final ICheckIn checkIn) {
        if (checkIn == null) {
            return false;
        } else {
            // A check-in with no id counts as the user's own without consulting the session.
            if (checkIn.getId() == null) {
                return true;
            } else {
                final Session session = SessionController.getDefaultSession();
                if (session == null) {
                    return false;
                } else {
                    // An empty session user id never matches, even when the check-in's user id is
                    // empty too.
                    return !TextUtils.isEmpty(session.getUserId()) && session.getUserId().equals(checkIn.getUserId());
                }
            }
        }
    }

    public boolean isSocialAvailable() {
        return true;
    }

    /**
     * Returns the subclass's full tag list, including tags the resolver could not match, unlike
     * getFragmentList.
     */
    public List<String> getFragments() {
        return getFragmentsTags();
    }

    public final boolean hasNonScrollableFragments() {
        if (fragments == null) {
            return false;
        }

        for (final CheckinDetailFragment fragment : fragments) {
            if (fragment.shouldShowFragment() && !fragment.isScrollable()) {
                return true;
            }
        }

        return false;
    }

    public final boolean isAlignedToSecondLine() {
        if (fragments == null) {
            return false;
        }

        for (final CheckinDetailFragment fragment : fragments) {
            if (fragment.shouldShowFragment() && fragment.isAlignedToSecondLine()) {
                return true;
            }
        }

        return false;
    }

    public static final int NON_SCROLLABLE_POSITION = -1;

    /**
     * The index counts hidden fragments too: with [photo hidden, header shown with FAB] the result
     * is 1, and it is -1 when no fragment qualifies.
     */
    public final int shareFloatingActionButtonPosition() {
        if (fragments == null) {
            return NON_SCROLLABLE_POSITION;
        }

        for (int i = 0; i < fragments.size(); i++) {
            final CheckinDetailFragment fragment = fragments.get(i);
            if (fragment.shouldShowFragment() && fragment.isFabAttached()) {
                return i;
            }
        }

        return NON_SCROLLABLE_POSITION;
    }

    public boolean isScrollingEnabled() {
        return true;
    }

    public int getTagDialogTextId() {
        return R.string.add_tags_fragment_information_food;
    }

    public void wireFragments() {
    }

    public ArrayList<StatElement> getHeaderStatsElements() {
        return new ArrayList<>();
    }

    public ArrayList<StatElement> getCheckInDetailsStatsElements() {
        return new ArrayList<>();
    }

    public ArrayList<StatElement> getDetailGridStatsElements() {
        return new ArrayList<>();
    }

    /**
     * tagToFind must not be null; the first fragment with an equal tag wins, and null is returned
     * when none matches.
     */
    public CheckinDetailFragment getFragment(final String tagToFind) {
        for(final CheckinDetailFragment fragment : fragments) {
            if (tagToFind.equals(fragment.getDetailFragmentTag())) {
                return fragment;
            }
        }

        return null;
    }

    public interface SendNewData {
        void refresh(List<ICheckIn> checkInList);

        void attachCallback(ICheckInChangedListener listener);
    }

    /**
     * The field initialiser runs before the constructor body, so the loop below can already add to
     * this list.
     */
    private ArrayList<CheckinDetailFragment> fragments = new ArrayList<>();

    public CheckInFragmentsDescriptor() {
        final List<String> list = getFragmentsTags();
        resolver = CheckInDetailFragmentResolver.newInstance();
        CheckinDetailFragment fragment;
        for (final String tag : list) {
            fragment = resolver.get(tag);
            if (fragment == null) {
                // Unregistered tags are only logged and left out, so the fragment list can be
                // shorter than the tag list.
                Log.d(this.getClass().getSimpleName(), "CheckInDetailFragment is not registered! Missing: " + tag);
            } else {
                fragments.add(fragment);
            }
        }
    }

    public final void fillData(final ArrayList<ICheckIn> data) {
        for (final CheckinDetailFragment fragment : fragments) {
            // Each fragment gets its own Bundle holding the same list under CHECKINS_KEY; fillData
            // sees the bundle and this descriptor before it becomes the fragment's arguments.
            final Bundle b = new Bundle();
            b.putParcelableArrayList("CHECKINS_KEY", data);
            fragment.fillData(b, this);
            fragment.setArguments(b);
        }
    }

    /**
     * This is the live list, so after clear the layout queries fall back to their empty-list
     * results, such as a white background and -1 for the FAB.
     */
    public List<CheckinDetailFragment> getFragmentList() {
        return fragments;
    }

    public void clear() {
        fragments.clear();
    }

    private final CheckInDetailFragmentResolver resolver;
    public String tagToSelect;

    public int getDetailGridElementNameColorId() {
        return R.color.white;
    }

    public int getDetailGridElementValueColorId() {
        return R.color.grey_colortxt;
    }

    public int getTagTextColorId() {
        return R.color.transparent;
    }

    public int getNoteTextColorId() {
        return R.color.transparent;
    }

    public int getOvalAndTagColorId() {
        return R.color.transparent;
    }

    public int getLeftIconColorId() {
        return R.color.transparent;
    }

    public int getDividerColorId() {
        return R.color.transparent;
    }

    public abstract String getName();

    public int getTagTextId() {
        return R.string.food_tagging;
    }

    public int getTagTextFormatId() {
        return R.string.food_tagging_format;
    }

    public String getTagEditScreenIconId() {
        return "ate_late";
    }
}
