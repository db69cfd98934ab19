/*
 * Keeps one ongoing notification that shows upload and download rates and totals as formatted byte
 * counts. The constructor builds it with all counts at zero. Each updateNotification call rebuilds
 * it from a fresh RemoteViews layout and asks NotificationMgr to show it only while no id is
 * stored, keeping the returned id. destory calls fail on engineSub if set, cancels a stored
 * notification id and clears the id and the notification.
 */
package app.host;

import android.app.Notification;
import android.content.Context;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.NotificationHandle;

import cc.evrofen.sdk.EngineSub;
import cc.evrofen.sdk.Sdk;
import cc.evrofen.sdk.flutter.core.SfoxCorePlugin;
import cc.supervpn.free.R;

public final class TrafficNotification implements NotificationHandle {
    public final Context context;
    public EngineSub engineSub;
    public Notification notification;
    public Integer notificationId;

    public TrafficNotification(Context context) {
        this.context = context;
        // Called before the first update; its return value is not used.
        Sdk.Companion.requireInstance();
        // Builds the notification at once with zero rates and totals, before any traffic figures
        // are supplied.
        updateNotification(0L, 0L, 0L, 0L);
    }

    @Override
    public Integer getNotificationId() {
        return this.notificationId;
    }

    @Override
    public Notification getNotification() {
        return this.notification;
    }

    public final void updateNotification(long rateUp, long rateDown, long totalUp, long totalDown) {
        NotificationMgr notificationMgr = NotificationMgr.Companion.getInstance();
        RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.notification_connect);
        // Without a NotificationMgr instance the content click gets no intent.
        remoteViews.setOnClickPendingIntent(R.id.notify_content, notificationMgr != null ? notificationMgr.createMainActivityIntent(SfoxCorePlugin.EnterReason.Trafic) : null);
        ByteCountFormatter byteCountFormatter = ByteCountFormatter.instance;
        remoteViews.setTextViewText(R.id.tv_total_flow_up, byteCountFormatter.format(totalUp));
        remoteViews.setTextViewText(R.id.tv_rate_flow_up, byteCountFormatter.format(rateUp));
        remoteViews.setTextViewText(R.id.tv_total_flow_down, byteCountFormatter.format(totalDown));
        remoteViews.setTextViewText(R.id.tv_rate_flow_down, byteCountFormatter.format(rateDown));
        // The same "importent" channel id is passed to showNotification below.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "importent");
        builder.setAutoCancel(false);
        builder.setSmallIcon(R.drawable.notify_connect);
        // Ongoing and not auto-cancelled, so a tap leaves it in place; setOnlyAlertOnce keeps
        // repeated updates silent.
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setContent(remoteViews);
        // Later calls only refresh this field, read through getNotification; showNotification runs
        // only while no id is stored.
        this.notification = builder.build();
        StringBuilder sb = new StringBuilder();
        if (this.notificationId == null) {
            sb.append("create notification ");
        } else {
            sb.append("update notification ");
        }
        Log.i("TraficNotification", sb.append(this.notificationId).toString());
        // If NotificationMgr is missing, the id stays null, so the next update tries to show it
        // again.
        if (this.notificationId == null && notificationMgr != null) {
            this.notificationId = notificationMgr.showNotification(this.notification, "importent");
        }
    }

    @Override
    public void destory() {
        Log.i("TraficNotification", "destory");
        // Read into a local before the null check; the field is then cleared whether or not it was
        // set.
        EngineSub engineSub = this.engineSub;
        if (engineSub != null) {
            engineSub.fail();
        }
        this.engineSub = null;
        // Cancelling needs a stored id; the id is cleared even when no NotificationMgr is there to
        // cancel it.
        if (this.notificationId != null) {
            Log.i("TraficNotification", "cancel notification " + this.notificationId);
            NotificationMgr notificationMgr = NotificationMgr.Companion.getInstance();
            if (notificationMgr != null) {
                notificationMgr.cancel(this.notificationId);
            }
            this.notificationId = null;
        }
        this.notification = null;
    }
}
