/*
 * Hosts a single friend-finding fragment. Callers use start(), which passes the users already
 * tagged and expects a result under FRIEND_FINDER_REQUEST_CODE. When that extra is present the
 * multiple-selection fragment is shown; otherwise the search fragment is. The fragment is looked
 * up by tag first, so a recreated activity reuses the one already added.
 */
package com.tellalio.android.argus.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.utils.ContextUtils;

import java.util.ArrayList;

public class FriendsActivity extends AppCompatActivity {

    public static final String TAGGED_USERS_KEY = "TAGGED_USERS_KEY";
    public static final int FRIEND_FINDER_REQUEST_CODE = 1234;

    public static void start(Fragment fragment, ArrayList<UserPointer> taggedUsers) {
        // When the fragment is detached or its activity is finishing, nothing is launched.
        if (ContextUtils.isAttachedToNotFinishing(fragment)) {
            Intent friendIntent = new Intent(fragment.getActivity(), FriendsActivity.class);
            friendIntent.putParcelableArrayListExtra(TAGGED_USERS_KEY, taggedUsers);
            // Starting from the fragment sends the result back to that fragment's
            // onActivityResult.
            fragment.startActivityForResult(friendIntent, FRIEND_FINDER_REQUEST_CODE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        AbstractFriendsFragment fragment = (AbstractFriendsFragment) fragmentManager.findFragmentByTag(AbstractFriendsFragment.TAG);

        // A fragment is created only when none exists under the tag; this avoids stacking a second
        // copy after recreation.
        if (fragment == null) {
            fragment = getFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.activity_with_fragment_container, fragment, AbstractFriendsFragment.TAG)
                    .commitAllowingStateLoss();
        }

        View toolbar = findViewById(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbar);
        // Hides the view found under the toolbar id in the activity at this point.
        toolbar.setVisibility(View.GONE);
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.default_status_bar_color));
    }

    private AbstractFriendsFragment getFragment() {
        // A present extra, even an empty list, selects the multiple-selection screen; without it
        // the search screen is used.
        if (getIntent() != null && getIntent().getParcelableArrayListExtra(TAGGED_USERS_KEY) != null) {
            ArrayList<UserPointer> users = getIntent().getParcelableArrayListExtra(TAGGED_USERS_KEY);
            return MultipleFriendsSelectionFragment.create(users);
        }
        return new SearchFriendsFragment();
    }

}
