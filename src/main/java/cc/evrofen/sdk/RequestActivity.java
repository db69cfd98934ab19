/*
 * VpnService.prepare picks the path: a null intent means no consent is needed and onCreate replies
 * at once, otherwise the system consent screen is started and its result returns through
 * onActivityResult. Either way reply starts NotificationService with one action and then finishes
 * this activity.
 */
package cc.evrofen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.util.Log;

/**
 * Asks the user for VPN permission and answers NotificationService with the success or cancel
 * action.
 */
public final class RequestActivity extends Activity {
    public static final int REQUEST_VPN = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent prepare = VpnService.prepare(this);
        if (prepare == null) {
            // Already granted.
            reply(true);
        } else {
            startActivityForResult(prepare, REQUEST_VPN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VPN) {
            // Only RESULT_OK counts as granted; any other result code, such as RESULT_CANCELED,
            // sends the cancel action.
            reply(resultCode == RESULT_OK);
        }
    }

    public final void reply(boolean granted) {
        Log.i("RequestActivity", "vpn permission granted=" + granted);
        startService(new Intent(this, NotificationService.class).setAction(granted
                ? NotificationService.ACTION_CREATE_DEVICE_PERMISITION_SUCCESS
                : NotificationService.ACTION_CREATE_DEVICE_PERMISSION_CANCLE));
        finish();
    }
}
