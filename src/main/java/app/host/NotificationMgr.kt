/*
 * Registers itself with the SDK as a plugin and keeps one ongoing notification in step with the
 * VPN client state. A monitor set up in the constructor listens for engine client state updates
 * and calls updateStateNotification. That method builds a RemoteViews layout for the current
 * SdkState and posts it through showNotification the first time, then reposts it under the stored
 * id. showNotification creates the Android O channel from the channels table and gives each
 * notification the next id in sequence. destory releases the monitor and drops the cached manager,
 * which getNotificationManager creates again on its next use.
 */
package app.host

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.util.Log
import android.widget.RemoteViews
import app.SdkComponent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import cc.lansadex.client.MainActivity
import cc.lansadex.client.VpnControllerService
import cc.evrofen.sdk.Event
import cc.evrofen.sdk.Monitor
import cc.evrofen.sdk.Sdk
import cc.evrofen.sdk.Sdk.SdkState
import cc.evrofen.sdk.flutter.core.SfoxCorePlugin
import cc.evrofen.sdk.flutter.core.SfoxCorePlugin.EnterReason
import cc.supervpn.free.R

@Suppress("unused")
class NotificationMgr(
    private val app: SdkApplication,
    sdk: Sdk
) : SdkComponent {

    companion object {
        /**
         * Looks up the instance that the constructor registered under the "NotificationMgr" tag.
         * The cast throws if that tag resolves to another type.
         */
        fun getInstance(): NotificationMgr {
            return Sdk.getInstance().findPlugin("NotificationMgr") as NotificationMgr
        }
    }

    /**
     * Settings for one notification channel, keyed in channels by channel id.
     */
    data class Chanel(
        val importance: Int,
        val vibration: Boolean,
        val lights: Boolean
    ) {
        var created: Boolean = false
    }

    private var notificationManager: NotificationManagerCompat? = null
    /**
     * Counter behind showNotification's ids, so the first id handed out is 1.
     */
    private var lastNotificationId: Int = 0
    private var monitor: Monitor? = null
    /**
     * -1 means no state notification has been posted yet. After the first successful post it holds
     * that id, so later updates replace the same notification.
     */
    private var stateNotificationId: Int = -1

    /**
     * On Android O and above, showNotification accepts only these three ids and returns null for
     * any other without posting.
     */
    private val channels: Map<String, Chanel> = mapOf(
        "importent" to Chanel(
            NotificationManager.IMPORTANCE_HIGH,
            false,
            false
        ),
        "message" to Chanel(
            NotificationManager.IMPORTANCE_HIGH,
            false,
            false
        ),
        "state" to Chanel(
            NotificationManager.IMPORTANCE_HIGH,
            false,
            false
        )
    )

    init {
        sdk.addPlugin(this)
        // The callback reads sdk.sdkState when the event fires and does not read data from the
        // event itself.
        val monitor = sdk.createMonitor {
            Log.i("NotificationMgr", "event = $it")
            if (it.d is Event.EngineClientStateUpdated) {
                updateStateNotification(sdk.sdkState)
            }
        }
        monitor.subscribe(Event.Type.EngineClientStateUpdated)
        this.monitor = monitor
    }

    override fun getTag(): String = "NotificationMgr"

    fun cancel(id: Int) {
        notificationManager?.cancel(id)
    }

    /**
     * Returns the id used to post, or null when the channel id is unknown on Android O and above.
     * Below O there are no channels, so any chanelId is accepted.
     */
    fun showNotification(
        notification: Notification,
        chanelId: String
    ): Int? {
        val manager = getNotificationManager() ?: return null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val config = channels[chanelId]
            if (config == null) {
                Log.i("NotificationMgr", "createNotification: chanel $chanelId unknown!")
                return null
            }

            if (!config.created) {
                // The channel is named after the app name from the SDK's appInfo.
                val channel = NotificationChannel(
                    chanelId,
                    Sdk.getInstance().appInfo.appName,
                    config.importance
                ).apply {
                    enableVibration(config.vibration)
                    enableLights(config.lights)
                }
                manager.createNotificationChannel(channel)
            }
        }

        // Ids go up by one per call: with lastNotificationId 4, this notification is posted as 5
        // and 5 becomes the new last id.
        val nId = lastNotificationId + 1
        lastNotificationId = nId
        manager.notify(nId, notification)
        return nId
    }

    override fun destory() {
        monitor?.release()
        monitor = null
        notificationManager = null
    }

    fun createMainActivityIntent(enterReason: EnterReason): PendingIntent {
        val intent = Intent.makeMainActivity(ComponentName(app, MainActivity::class.java))
        SfoxCorePlugin.putEnterExtras(intent, enterReason)
        // Request code 0, so calls share one PendingIntent; FLAG_UPDATE_CURRENT replaces its extras,
        // so the most recent enter reason is the one delivered.
        return PendingIntent.getActivity(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Passes the requested state in the boolean "switch" extra. Request code 0 with
     * FLAG_UPDATE_CURRENT means every call shares one PendingIntent, so the latest extra wins.
     */
    fun createVpnToggleIntent(open: Boolean): PendingIntent {
        val intent = Intent(app, VpnControllerService::class.java)
        intent.putExtra("switch", open)
        return PendingIntent.getService(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getNotificationManager(): NotificationManagerCompat? {
        if (notificationManager == null) {
            notificationManager = NotificationManagerCompat.from(app)
        }
        return notificationManager
    }

    private fun updateNotification(notificationId: Int, notification: Notification) {
        getNotificationManager()?.notify(notificationId, notification)
    }

    /**
     * Rebuilds the whole layout on each call. The title starts as the app name, and the state
     * text, colour and click action depend on the state.
     */
    fun updateStateNotification(state: SdkState) {
        val remoteViews = RemoteViews(app.packageName, R.layout.notification_connect_state)
        remoteViews.setTextViewText(R.id.vpn_title, app.getString(R.string.app_name))
        when (state) {
            // When the user has a selection, its country code is added to the title after a "-",
            // and tapping asks the service to turn the VPN off.
            SdkState.Established -> {
                remoteViews.setTextViewText(
                    R.id.vpn_title,
                    app.getString(R.string.app_name) +
                            (Sdk.getInstance().requireUser().selection?.let {
                                "-" + it.countryCode
                            } ?: ""))
                remoteViews.setTextViewText(R.id.vpn_state, "SuperVPN is On")
                remoteViews.setTextColor(R.id.vpn_state, Color.parseColor("#42AFF8"))
                val pendingIntent = createVpnToggleIntent(false)
                remoteViews.setOnClickPendingIntent(R.id.notify_state_content, pendingIntent)
            }
            SdkState.Disable -> {
                remoteViews.setTextViewText(R.id.vpn_state, "SuperVPN is Off")
                remoteViews.setTextColor(R.id.vpn_state, Color.parseColor("#EA5A6B"))
                val pendingIntent = createVpnToggleIntent(true)
                remoteViews.setOnClickPendingIntent(R.id.notify_state_content, pendingIntent)
            }
            // Closing and the other in-between states attach no click intent.
            SdkState.Closing -> {
                remoteViews.setTextViewText(R.id.vpn_state, "SuperVPN is Disconnecting")
                remoteViews.setTextColor(R.id.vpn_state, Color.parseColor("#F1A459"))
            }
            else -> {
                remoteViews.setTextViewText(R.id.vpn_state, "SuperVPN is Connecting")
                remoteViews.setTextColor(R.id.vpn_state, Color.parseColor("#F1A459"))
            }
        }

        // Posted on the "state" channel as ongoing and not auto-cancelled. setOnlyAlertOnce keeps
        // repeated updates from alerting again.
        val builder = NotificationCompat.Builder(app, "state")
            .setContent(remoteViews)
            .setSmallIcon(R.mipmap.launch_image)
            .setOngoing(true)
            .setAutoCancel(false)
            .setOnlyAlertOnce(true)

        // If the first post returns null, the id stays -1 and the next state update tries to post
        // again.
        if (stateNotificationId == -1) {
            showNotification(builder.build(), "state")?.let {
                stateNotificationId = it
            }
        } else {
            updateNotification(stateNotificationId, builder.build())
        }
    }
}
