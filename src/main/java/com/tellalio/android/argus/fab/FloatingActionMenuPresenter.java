/*
 * Keeps the open or closed state of the floating menu and pushes it to the view. Toggling flips
 * the flag, closing acts only when the menu is open, and each change replays the fab rotation, the
 * background fade and the option layout together.
 */
package com.tellalio.android.argus.fab;

import com.tellalio.android.argus.utils.Log;

public class FloatingActionMenuPresenter implements FloatingActionMenuContract.Presenter{
    private static final String TAG = "Presenter";
    private FloatingActionMenuContract.View view;

    private boolean isOpened = false;

    public FloatingActionMenuPresenter(FloatingActionMenuContract.View view) {
        this.view = view;
    }


    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        // After this the view is null, so the instance must not be toggled or closed from the open
        // state again.
        this.view = null;
    }

    @Override
    public void onToggled() {
        Log.d(TAG, "On Toggled!");
        isOpened = !isOpened;
        setupState();
    }

    private void setupState() {
        if (isOpened) {
            view.showMainButtonOpenAnimation();
        } else {
            view.showMainButtonClosedAnimation();
        }

        view.setBackgroundVisible(isOpened);
        view.showOptionButtonsVisible(isOpened);
    }

    @Override
    public void onOptionItemClicked(FabOptionMenuItem fabOption) {
        // Closing before the action runs means an action that opens another screen leaves the menu
        // shut behind it.
        onClose();
        fabOption.executeAction();
    }

    @Override
    public void onClose() {
        // The early return keeps a second close from rotating the fab back by a further -45
        // degrees and fading an already hidden background.
        if (!isOpened) return;
        isOpened = false;
        setupState();
    }
}
