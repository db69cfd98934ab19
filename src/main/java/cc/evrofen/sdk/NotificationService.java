/*
 * Runs as a VpnService that puts itself in the foreground with a notification handle from the Sdk,
 * and starts a device through the Agent on request. Until the Sdk exists and yields a complete
 * handle, it retries every second through a Handler. onStartCommand maps three intent actions to
 * jobs queued on the Agent: a first attempt, a retry after permission is granted, and a failure
 * report when permission is cancelled. onDestroy cancels retries, disables the device and releases
 * the handle.
 */
package cc.evrofen.sdk;

import android.app.Service;
import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.util.Log;

import app.NotificationHandle;

import kotlin.Unit;

public final class NotificationService extends VpnService {
    public NotificationHandle foregroundNotification;
    /**
     * Handler() binds to the looper of the thread that constructs the service, so retries run on
     * that thread.
     */
    public final Handler handler = new Handler();
    /**
     * A single Runnable instance is kept so that onDestroy can cancel any pending retry with
     * removeCallbacks.
     */
    public Runnable retryRunnable = () -> checkStartNotification();

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate: ");
        super.onCreate();

        checkStartNotification();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        handler.removeCallbacks(retryRunnable);
        Agent agent = Agent.Companion.getAgent();
        if (agent != null) {
            agent.disableDevice();
        }
        // Passing true also removes the foreground notification before the handle is destroyed.
        stopForeground(true);
        if (foregroundNotification != null) {
            foregroundNotification.destory();
        }
        foregroundNotification = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand: " + (intent != null ? intent.getAction() : null));
        Agent agent = Agent.Companion.getAgent();
        // Without an Agent no job is queued, and the call falls back to the default VpnService
        // behaviour.
        if (agent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_CREATE_DEVICE_BEGIN.equals(action)) {
            // Jobs run later on the Agent's queue. Each one stops the service with its own
            // startId, which stops the service only if no newer start command has arrived since.
            agent.enqueueJob(() -> {
                createDevice(true);
                stopSelfResult(startId);
                return Unit.INSTANCE;
            });
        } else if (ACTION_CREATE_DEVICE_PERMISITION_SUCCESS.equals(action)) {
            agent.enqueueJob(() -> {
                Log.i(TAG, "createDeviceBegin: (retry) permisition success");
                createDevice(false);
                stopSelfResult(startId);
                return Unit.INSTANCE;
            });
        } else if (ACTION_CREATE_DEVICE_PERMISSION_CANCLE.equals(action)) {
            agent.enqueueJob(() -> {
                Log.i(TAG, "createDeviceBegin: (retry) no permisition");
                agent.reportEnableFailure();
                stopSelfResult(startId);
                return Unit.INSTANCE;
            });
        } else {
            return super.onStartCommand(intent, flags, startId);
        }
        // Only the three handled actions reach this return. The service is not recreated with
        // these jobs if the process is killed.
        return Service.START_NOT_STICKY;
    }

    public final void checkStartNotification() {
        // Once a handle exists, further calls return at once, so a second foreground notification
        // is never created.
        if (foregroundNotification != null) return;
        Sdk sdk = Sdk.getInstance();
        if (sdk != null) {
            try {
                foregroundNotification = sdk.createNotificationHandle();
                // Both the notification and its id must be non-null before startForeground is
                // called. A handle missing either one is treated as a failure.
                if (foregroundNotification != null
                        && foregroundNotification.getNotification() != null
                        && foregroundNotification.getNotificationId() != null) {
                    int notificationId = foregroundNotification.getNotificationId();
                    startForeground(notificationId, foregroundNotification.getNotification());
                    return;
                }
                // Handle is incomplete: drop it and retry later
                if (foregroundNotification != null) {
                    foregroundNotification.destory();
                }
                foregroundNotification = null;
                // Each failed attempt posts exactly one more try after 1000 ms. The loop continues
                // until a handle succeeds or onDestroy removes the callback.
                handler.postDelayed(retryRunnable, 1000L);
            } catch (Exception e) {
                Log.e(TAG, "checkStartNotification: " + e);
                if (foregroundNotification != null) {
                    foregroundNotification.destory();
                }
                foregroundNotification = null;
                handler.postDelayed(retryRunnable, 1000L);
            }
        } else {
            Log.i(TAG, "checkStartNotification: Sdk not initlized");
            handler.postDelayed(retryRunnable, 1000L);
        }
    }

    public final void createDevice(boolean first) {
        Agent agent = Agent.Companion.getAgent();
        if (agent == null) return;
        try {
            // On the first attempt, an IllegalStateException opens RequestActivity. A retry that
            // fails with IllegalStateException, or any attempt that fails with another exception,
            // reports an enable failure to the Agent.
            agent.startDevice(this);
        } catch (IllegalStateException e) {
            if (first) {
                Log.e(TAG, "createDeviceBegin: (first) start get permisition, e=" + e);
                Intent intent = new Intent(this, RequestActivity.class);
                // NEW_TASK is needed because the activity is started from a Service context rather
                // than from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Log.e(TAG, "createDeviceBegin: (" + (first ? "first" : "retry") + ") error, e=" + e);
                agent.reportEnableFailure();
            }
        } catch (Exception e) {
            Log.e(TAG, "createDeviceBegin: (" + (first ? "first" : "retry") + ") error, e=" + e);
            agent.reportEnableFailure();
        }
    }

    public static final String ACTION_CREATE_DEVICE_BEGIN = "cc.evrofen.sdk.CREATE_DEVICE_BEGIN";
    public static final String ACTION_CREATE_DEVICE_PERMISITION_SUCCESS = "cc.evrofen.sdk.CREATE_DEVICE_PERMISITION_SUCCESS";
    public static final String ACTION_CREATE_DEVICE_PERMISSION_CANCLE = "cc.evrofen.sdk.ACTION_CREATE_DEVICE_PERMISSION_CANCLE";
    private static final String TAG = "NotificationService";
}
