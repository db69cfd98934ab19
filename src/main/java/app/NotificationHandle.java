/*
 * Holds a notification and its id; a Factory makes one, and destory releases it.
 */
package app;

import android.app.Notification;

public interface NotificationHandle {
    void destory();

    Notification getNotification();

    Integer getNotificationId();

    public interface Factory {
        NotificationHandle create();
    }
}
