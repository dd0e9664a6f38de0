/*
 * Hosts the screen for adding a custom tag: a fragment starts it for a result, and on first
 * creation it puts a new AddCustomTagFragment into the shared single-container layout, then hides
 * that layout's toolbar.
 */
package com.tellalio.android.argus.check_ins.details.sections;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddCustomTagFragment;

public class AddCustomTagActivity extends AppCompatActivity {

    /**
     * Callers compare this with the request code in onActivityResult to recognise results coming
     * back from this screen.
     */
    public static final int REQUEST_CODE_ADD_CUSTOM_TAG_ACTIVITY = 5981;

    public static void start(@NonNull final Fragment fragment) {
        final Intent intent = new Intent(fragment.getActivity(), AddCustomTagActivity.class);
        // The activity is started through the fragment rather than its activity, so the result is
        // delivered to that fragment's onActivityResult.
        fragment.startActivityForResult(intent, REQUEST_CODE_ADD_CUSTOM_TAG_ACTIVITY);
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);

        if (savedInstanceState == null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Only on first creation; a recreated activity keeps its restored fragment in the
            // container.
            transaction.replace(R.id.activity_with_fragment_container, AddCustomTagFragment.newInstance());
            // Allowing state loss lets the commit go through even after state was saved, at the
            // cost that the transaction may be dropped on restore.
            transaction.commitAllowingStateLoss();
        }

        final View savedFrameYellowToolbar = findViewById(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbar);
        savedFrameYellowToolbar.setVisibility(View.GONE);
    }

}
