/*
 * Checks how SfoxActivity.onActivityResult passes results to the Sdk. Every result reaches the
 * broad callbacks registered for that activity. A one-shot callback runs only for its own request
 * code and its own activity, and only once. sdk.onActivityResult reports whether a one-shot
 * callback took the result.
 */
package app.flutter.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cc.evrofen.sdk.Sdk;
import cc.lansadex.client.AppHost;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Activity results go to the Sdk first: broad callbacks, then the request code's one-shot callback. */
@RunWith(RobolectricTestRunner.class)
public class SfoxActivityTest {
    @Test
    public void resultsReachBroadThenOneShotCallbacks() {
        AppHost host = AppHost.start();
        host.initialize();
        Sdk sdk = Sdk.getInstance();
        SfoxActivity activity = host.activity;
        Activity other = Robolectric.buildActivity(Activity.class).get();
        List<String> seen = new ArrayList<>();
        // A broad callback sees every request code, with its result code.
        sdk.addActivityResultCallback(activity, (request, result, data) -> {
            seen.add("broad " + request + " " + result);
            return Unit.INSTANCE;
        });
        // addActivityCallback returns the request code under which this one-shot callback is kept.
        int mine = sdk.addActivityCallback(activity, (result, data) -> {
            seen.add("mine " + result);
            return Unit.INSTANCE;
        });
        int theirs = sdk.addActivityCallback(other, (result, data) -> {
            seen.add("theirs " + result);
            return Unit.INSTANCE;
        });

        // theirs belongs to the other activity, so here only the broad callback runs.
        activity.onActivityResult(theirs, Activity.RESULT_OK, null);
        activity.onActivityResult(mine, Activity.RESULT_OK, new Intent());
        // The one-shot for mine was used by the first result, so this second one reaches only the
        // broad callback.
        activity.onActivityResult(mine, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("broad " + theirs + " -1", "broad " + mine + " -1", "mine -1", "broad " + mine + " 0"), seen);

        // It returns false because the activity has no one-shot for theirs. For the other activity
        // it returns true, showing theirs was still pending.
        assertFalse(sdk.onActivityResult(activity, theirs, Activity.RESULT_OK, null));
        assertTrue(sdk.onActivityResult(other, theirs, Activity.RESULT_OK, null));
        assertEquals("theirs -1", seen.get(seen.size() - 1));
    }
}
