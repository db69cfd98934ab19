package cc.lansadex.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cc.evrofen.sdk.Sdk;

/**
 * Started by the state notification's toggle: the "switch" extra tells the user's SDK state to
 * expect the VPN on or off.
 */
public final class VpnControllerService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Sdk sdk = Sdk.getInstance();
        // Without the extra or an SDK instance, the start is only acknowledged and the service
        // stops.
        if (intent != null && intent.hasExtra("switch") && sdk != null) {
            boolean open = intent.getBooleanExtra("switch", false);
            Log.i("VpnControllerService", "switch " + open);
            sdk.requireUser().setExpectEnable(open);
        }
        stopSelf(startId);
        // The service is not restarted if killed, so a lost toggle is not replayed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
