/*
 * Hosts the resync screen: the activity binds its four views, hands itself as the view to a
 * ResyncPresenter, then renders what the presenter tells it and forwards user actions back. The
 * resync button calls onSyncStarted, and the system back action calls onExitScreen, where the
 * presenter chooses to close or warn. Every way of closing passes through the overridden finish,
 * so each exit calls TellalioEventBus.checkinSyncRequired first.
 */
package com.tellalio.android.argus.migration.resync_settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.TellalioEventBus;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.ToolbarActivity;
import com.tellalio.android.argus.utils.DialogUtils;

public class ResyncActivity extends ToolbarActivity implements ResyncContract.View {

    @BindView(R.id.resync_settings_action)
    protected View resyncAction;

    @BindView(R.id.materialProgressBar)
    protected View materialProgressBar;

    @BindView(R.id.resync_settings_status)
    protected TextView status;

    @BindView(R.id.resync_settings_finish)
    protected View finishButton;

    private ResyncContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resync_gb);
        // Binding must come before the presenter is created, because onViewReady at once calls the
        // visibility and status methods that use these fields.
        ButterKnife.bind(this);
        setupActionBar(getString(R.string.resync_settings_title));

        presenter = new ResyncPresenter(this, this);
        presenter.onViewReady();

        resyncAction.setOnClickListener(view -> presenter.onSyncStarted());
        finishButton.setOnClickListener(button -> finish());
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is never called; the presenter either finishes through the
        // view or shows the in-progress warning.
        presenter.onExitScreen();
    }

    @Override
    public void showProgressVisible(boolean isVisible) {
        materialProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showButtonVisible(boolean isVisible) {
        resyncAction.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setStatus(int statusResId, boolean isGood) {
        // isGood picks the success colour; the presenter passes true only for the
        // migration-completed status.
        status.setText(statusResId);
        status.setTextColor(ContextCompat.getColor(this,
                (isGood ? R.color.sync_succes_color : R.color.gb_subtitle_color)));
    }

    @Override
    public void showInProgressWarning() {
        DialogUtils dialogUtils = new DialogUtils(this);
        // The callback passed here finishes the activity, which also runs the event-bus call in
        // finish.
        dialogUtils.showAlertDialog("",
                getString(R.string.resync_settings_warning_in_progress),
                this,
                () -> finish(),
                getString(R.string.action_ok),
                getString(R.string.action_cancel));
    }

    @Override
    public void setFinishButtonVisible(boolean isVisible) {
        finishButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Swapping in the no-op view before destruction lets in-flight API callbacks and delayed
        // status checks run without touching this activity.
        presenter.detachView();
        super.onDestroy();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ResyncActivity.class));
    }

    @Override
    public void finish() {
        TellalioEventBus.checkinSyncRequired(this);
        super.finish();
    }
}
