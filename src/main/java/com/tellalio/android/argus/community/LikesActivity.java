/*
 * Shows who liked a news feed item or check-in, in a screen that holds one fragment. start passes
 * the parent id and type as intent extras, and onCreate hands them to LikesFragment.create. The
 * fragment reports the start and end of its download through the OnDataDownloaded callbacks, which
 * show and hide the progress bar. Both the back arrow and the toolbar title close the screen.
 */
package com.tellalio.android.argus.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.AppContextProvider;

public class LikesActivity extends AppCompatActivity implements UserPointerListFragment.OnDataDownloaded {

    /**
     * Attached to the toolbar title, so tapping the title finishes the activity.
     */
    private View.OnClickListener closeActivity = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private ProgressBar progressBar;

    /**
     * Starts from the application context, which needs FLAG_ACTIVITY_NEW_TASK to launch an
     * activity.
     */
    public static void start(String parentId, String parentType) {
        Context context = AppContextProvider.getContext();
        Intent intent = new Intent(context, LikesActivity.class);
        intent.putExtra(LikesFragment.PARENT_ID, parentId);
        intent.putExtra(LikesFragment.PARENT_TYPE, parentType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = LikesFragment.create(getIntent().getStringExtra(LikesFragment.PARENT_ID), getIntent().getStringExtra(LikesFragment.PARENT_TYPE));
        fragmentTransaction.replace(R.id.activity_with_fragment_container, fragment);
        // Commits even after state is saved, accepting that the transaction may be lost on
        // restore.
        fragmentTransaction.commitAllowingStateLoss();
        Toolbar toolbar = (Toolbar) findViewById(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView toolbarTextView = (TextView) findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
        toolbarTextView.setText("Likes");
        toolbarTextView.setOnClickListener(closeActivity);
        progressBar = (ProgressBar) findViewById(R.id.activity_with_fragment_progressbar);
        Drawable drawable = progressBar.getIndeterminateDrawable();
        // SRC_ATOP keeps the spinner's shape and paints it in the news feed link color.
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.newsfeed_clickable_string), PorterDuff.Mode.SRC_ATOP);
        // Hidden until the fragment calls onStartDownload.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDataDownloadedSuccess(String param, int items) {
        // Also called with zero items when LikesFragment's request fails, so the spinner is hidden
        // either way.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStartDownload(String param) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
