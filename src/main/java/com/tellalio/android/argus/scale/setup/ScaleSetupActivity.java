/*
 * Shows a scale setup screen with two status marks, one for location permission and one for
 * Bluetooth, plus a setup button, a learn-more link, a skip action and a close button. It builds a
 * ScaleSetupPresenter and acts as its view: the presenter pushes state into the setter methods and
 * asks for dialogs, and button taps and dialog answers go back to it. When the system Bluetooth
 * prompt returns with success, the checks run again, and on destroy the presenter is detached
 * first.
 */
package com.tellalio.android.argus.scale.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.dornenex.hetai_bleapi.api.service.BluetoothUtils;

public class ScaleSetupActivity extends DisposableActivity implements ScaleSetupContract.View {

    @BindView(R.id.scale_setup_bluetooth_checkmark)
    protected CenteredCustomFontView bluetoothCheckmark;
    @BindView(R.id.scale_setup_location_checkmark)
    protected CenteredCustomFontView locationCheckmark;
    @BindView(R.id.scale_setup_button)
    protected Button scaleSetupButton;
    @BindView(R.id.scale_setup_learn_more)
    protected View learnMore;
    @BindView(R.id.scale_setup_close_button)
    protected CenteredCustomFontView closeButton;

    private DialogUtils dialogUtils;

    private ScaleSetupContract.Presenter presenter;

    public static void start(final Context context) {
        context.startActivity(new Intent(context, ScaleSetupActivity.class));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout extend behind the system bars while keeping insets stable, so content is
        // drawn full screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_scale_setup);
        // Must follow setContentView so the annotated fields can be found in the inflated layout;
        // the presenter calls below rely on these fields being set.
        ButterKnife.bind(this);

        dialogUtils = new DialogUtils(this);

        presenter = new ScaleSetupPresenter(this, this);

        // Fills both marks and sets the button visibility at once, so the screen shows the current
        // state before any tap.
        presenter.onViewReady();

        scaleSetupButton.setOnClickListener(view -> {
            // The handle from temporaryLockView is given to disposeOnDestroy, tying it to this
            // activity's lifetime, before the checks run.
            disposeOnDestroy(UiUtils.temporaryLockView(scaleSetupButton));
            presenter.onSetup();
        });

        // The close button shows a glyph from the icon map rather than plain text.
        closeButton.setText(MaterialDesignIconMap.getInstance().get("close"));
        closeButton.setOnClickListener(view -> {
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        // Detached before super so the presenter no longer holds this activity as its view while
        // destruction proceeds.
        presenter.detachView();

        super.onDestroy();
    }

    @OnClick(R.id.scale_setup_learn_more)
    public void onLearnMore() {
        disposeOnDestroy(UiUtils.temporaryLockView(learnMore));
        presenter.onLearnMore();
    }

    @OnClick(R.id.scale_setup_button_skip)
    public void onSkip() {
        finish();
    }

    @Override
    public void setBluetoothEnabled(final boolean isBluetoothEnabled) {
        showCheckmark(bluetoothCheckmark, isBluetoothEnabled);
    }

    @Override
    public void setLocationPermissionGranted(final boolean isEnabled) {
        showCheckmark(locationCheckmark, isEnabled);
    }

    @Override
    public void setSetupButtonVisible(final boolean visible) {
        scaleSetupButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showEnableLocationMessage() {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.scale_setup_setup_dialog_location))
                    .setPositiveButton("Accept", (dialog, which) -> {
                        // Only Accept continues the flow; Deny just closes the dialog and leaves
                        // the location mark as it is.
                        presenter.onLocationDialogAccepted();
                    })
                    .setNegativeButton("Deny", (dialog, which) -> {

                    })
                    .create()
                    .show();

    }

    @Override
    public void showEnableBluetoothMessage() {
        // Uses an empty title and passes presenter.onBluetoothDialogAccepted as the dialog's
        // callback.
        dialogUtils.showAlertDialog(
                "",
                getString(R.string.scale_setup_setup_dialog_bluetooth),
                this,
                () -> presenter.onBluetoothDialogAccepted());
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the Bluetooth enable request reruns onSetup, which
        // refreshes the marks and shows the next dialog if a check still fails; a cancelled prompt
        // leaves the screen unchanged.
        if (requestCode == BluetoothUtils.REQUEST_ENABLE_BT
                && resultCode == Activity.RESULT_OK
        ) {
            //user enabled Bluetooth -> run the setup checks again
            presenter.onSetup();
        }
    }

    /**
     * Renders a mark as a positive glyph at the smaller size or a negative glyph at the larger
     * size, each with its matching color; for example setBluetoothEnabled(false) gives the
     * argus-close2 glyph at UiUtils.px(26f) in the negative color.
     */
    private void showCheckmark(final CenteredCustomFontView view, final boolean isShown) {
        final ArgusIconMap iconsMap = ArgusIconMap.getInstance();
        String icon;
        int color;
        if (isShown) {
            color = ContextCompat.getColor(this, R.color.scale_setup_positive);
            icon = iconsMap.get("argus-selected");
            view.setTextSize((int) UiUtils.px(12f));
        } else {
            color = ContextCompat.getColor(this, R.color.scale_setup_negative);
            icon = iconsMap.get("argus-close2");
            view.setTextSize((int) UiUtils.px(26f));
        }
        view.setText(icon);
        view.setTextColor(color);
    }
}
