package com.tellalio.android.argus.main_menu.drawer;

public interface NotificationDrawerListener {
    /**
     * No-op listener used when none is set, so callers can always call it.
     */
    NotificationDrawerListener NULL = new NotificationDrawerListener() {
        @Override
        public void setNotificationAmount(int notifications) {
        }
    };

    void setNotificationAmount(int notificationAmount);
}
