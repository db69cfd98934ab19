package cc.evrofen.sdk.flutter.core;

import static org.junit.Assert.assertEquals;

import cc.lansadex.client.AppHost;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The error replies of the payment-progress methods. */
@RunWith(RobolectricTestRunner.class)
public class PaymentProgressChannelTest {
    @Test
    public void unknownProgressFailedGoAndNoActivityAreRefused() {
        AppHost host = AppHost.start();
        host.initialize();
        // Both methods refuse an id that was never created.
        assertEquals("payent-progress 9 not exist", host.call("payment-progress-go", Map.of("local-id", 9)).message);
        assertEquals("payent-progress 9 not exist", host.call("payment-progress-pay-again", Map.of("local-id", 9)).message);
        // nothing chosen yet: the engine starts no payment, so there is nothing to wait for
        Object id = host.call("payment-progress-create", null).map().get("local-id");
        // need-wait does not help here: go still fails with Local.Internal.
        AppHost.Reply go = host.call("payment-progress-go", Map.of("local-id", id, "need-wait", true));
        assertEquals("Local.Internal", go.error);
        assertEquals("payent-progress " + id + " go fail", go.message);

        // a second activity replaced the first one and is gone; the first one's Flutter side starts again
        new AppHost(null).controller.destroy();
        host.call("sdk-initialize", AppHost.config());
        // The refusal is for the missing activity even though the id exists, for both methods.
        assertEquals("no bind activity", host.call("payment-progress-go", Map.of("local-id", id)).message);
        assertEquals("no bind activity", host.call("payment-progress-pay-again", Map.of("local-id", id)).message);
    }
}
