/*
 * Hosts one UserPointerListFragment in a container and sets up the toolbar, title, progress bar
 * and status bar around it. The fragment is built from three string extras that start() puts on
 * the intent. The fragment reports back through the OnDataDownloaded callbacks: the progress bar
 * is shown when a download starts and hidden when data arrives. ButterKnife.bind fills the view
 * fields, so it must run before any of them are touched.
 */
package com.tellalio.android.argus.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.ColorUtils;

public class UserPointerListActivity
        extends AppCompatActivity
        implements UserPointerListFragment.OnDataDownloaded {

    @BindView(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview)
    protected TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);
        ButterKnife.bind(this);

        Intent startIntent = getIntent();

        // Without a start intent the method returns early, so no fragment is added and none of the
        // toolbar, title or progress-bar set-up below runs.
        if (startIntent == null) {
            return;
        }

        // These keys match the ones start() writes and the constants on UserPointerListFragment; a
        // missing extra comes back as null and is passed on unchanged.
        String requestType = startIntent.getStringExtra("REQUEST_TYPE_KEY");
        String userId = startIntent.getStringExtra("USER_ID_KEY");
        String fragmentTitle = startIntent.getStringExtra("FRAGMENT_TITLE");

        UserPointerListFragment fragment = UserPointerListFragment.create(requestType, userId, fragmentTitle);

        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.activity_with_fragment_container, fragment);
            // commitAllowingStateLoss lets the replace go through even after the activity state
            // has been saved, but then the change is not kept in that saved state.
            transaction.commitAllowingStateLoss();
        }

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(view -> finish());

        mTextView.setText(fragmentTitle);

        doneText.setVisibility(View.GONE);
        doneText.setOnClickListener(view -> finish());

        // SRC_ATOP keeps the spinner's shape and transparency and replaces only its colour, here
        // the toolbar text colour.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color),
                        PorterDuff.Mode.SRC_ATOP);

        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE);
        ColorUtils.setToolbarTextAndIconColors(toolbar,
                ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color));
    }

    @Override
    public void onDataDownloadedSuccess(String requestType, int itemsCount) {
        // The null checks matter because the binding's unbind() sets these fields to null; a
        // callback that comes later is then skipped instead of failing.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (doneText != null) {
            doneText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStartDownload(String requestType) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (this.doneText != null) {
            doneText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the intent that onCreate reads; userId may be null, and it reaches the fragment's
     * request classes unchanged.
     */
    public static void start(Context context, String requestType, String userId, String fragmentTitle) {
        Intent intent = new Intent(context, UserPointerListActivity.class);
        intent.putExtra("REQUEST_TYPE_KEY", requestType);
        intent.putExtra("USER_ID_KEY", userId);
        intent.putExtra("FRAGMENT_TITLE", fragmentTitle);
        context.startActivity(intent);
    }

    @BindView(R.id.toolbar_done)
    protected View doneText;

    @BindView(R.id.activity_with_fragment_progressbar)
    protected ProgressBar progressBar;

    @BindView(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbar)
    protected Toolbar toolbar;
}
