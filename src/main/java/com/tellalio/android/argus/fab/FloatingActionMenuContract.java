package com.tellalio.android.argus.fab;

/**
 * MVP contract of the main screen's floating action menu: the presenter keeps the open/closed state,
 * the view animates the main button, the dimmed background and the option buttons.
 */
public interface FloatingActionMenuContract {

    interface View {

        void showMainButtonOpenAnimation();

        void showMainButtonClosedAnimation();

        void setBackgroundVisible(boolean show);

        void showOptionButtonsVisible(boolean visible);
    }

    interface Presenter {

        void onCreate();

        void onDestroy();

        void onToggled();

        void onOptionItemClicked(FabOptionMenuItem fabOption);

        void onClose();
    }
}
