/*
 * Drives Google Play purchases the way the Flutter side does: choosePayment, then payment-progress
 * calls over the channel, then idling the host until the progress settles. Store state is static
 * in PlayStoreStandIn and is reset and stocked before each test. The tests cover a paid purchase
 * and its op, an unpaid answer followed by pay-again, a cancel during the purchase, setup response
 * codes and a device without the store app.
 */
package app.googlepay.sku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cc.evrofen.sdk.Price;
import cc.evrofen.sdk.ProductInfo;
import cc.evrofen.sdk.Reward;
import cc.evrofen.sdk.Sdk;
import cc.lansadex.client.AppHost;

import com.android.billingclient.api.PlayStoreStandIn;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Google Play purchases that the Flutter side starts through a payment progress. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayChannelTest {
    @Before
    public void store() {
        // Store state outlives a test, so it is reset here before the SKUs are put. Amounts are in
        // millionths: 4_590_000 with scale 6 is 4.59.
        PlayStoreStandIn.reset();
        PlayStoreStandIn.putSku("vip_month", "subs", "EUR", 4_590_000L);
        PlayStoreStandIn.putSku("nu_100", "inapp", "EUR", 990_000L);
    }

    @Test
    public void paidPurchaseSettlesProgressAndItsOperation() {
        AppHost host = AppHost.start();
        host.initialize();
        ProductInfo[] products = Sdk.getInstance().getActiveEnv().readProductInfos();
        // The store's amount comes back as a Price with scale 6.
        assertEquals(new Price("EUR", 4_590_000L, 6), products[0].findPayment("googleplay").getPrice());
        assertEquals(new Price("EUR", 990_000L, 6), products[1].findPayment("googleplay").getPrice());
        // A reward given by its type alone still prints.
        assertEquals("NU", new Reward(Reward.Type.NU, null).toString());

        // The returned local id names the payment progress in every later call.
        Object id = host.choosePayment("vip-month", "googleplay");
        // Marking the SKU paid before go makes the launched purchase succeed.
        PlayStoreStandIn.markPaid("vip_month");
        // With need-wait the reply carries an op that is still processing. Without it, as in the
        // next test, the reply is answered with a null value.
        Map<String, Object> op = host.call("payment-progress-go", Map.of("local-id", id, "need-wait", true)).map();
        assertEquals("processing", op.get("state"));
        AppHost.idle();

        // The launch records the SKU and the account and profile ids passed to the store.
        PlayStoreStandIn.Launch launch = PlayStoreStandIn.lastLaunch();
        assertEquals("vip_month", launch.sku);
        assertEquals("prod.u-1001", launch.obfuscatedAccountId);
        assertEquals("Device", launch.obfuscatedProfileId);
        Map<String, Object> done = host.progress(id);
        assertEquals("Success", done.get("order-state"));
        // The price prints as currency, amount and scale.
        assertEquals("EUR 4590000-6", done.get("price"));
        Map<?, ?> result = (Map<?, ?>) done.get("result");
        assertTrue(((String) result.get("gpOrderId")).startsWith("GPA."));
        assertNotNull(result.get("gpPurchaseToken"));
        // Once the progress has succeeded, converting the op by its ptr reports success.
        assertEquals("success", host.call("op-convert", Map.of("ptr", op.get("ptr"))).map().get("state"));
    }

    @Test
    public void unpaidAnswerFailsTheProgressAndPayAgainStartsItAgain() {
        AppHost host = AppHost.start();
        host.initialize();
        Object id = host.choosePayment("nu-100", "googleplay");
        AppHost.Reply go = host.call("payment-progress-go", Map.of("local-id", id));
        assertTrue(go.answered);
        assertNull(go.value);
        AppHost.idle();
        // An unpaid store answer fails the progress as a user cancel raised in onPurchasesUpdated.
        assertEquals("Error", host.progress(id).get("order-state"));
        assertEquals("Payment.BackendUserCancel(@onPurchasesUpdated)", host.progress(id).get("error"));

        PlayStoreStandIn.markPaid("nu_100");
        // pay-again restarts the same progress, now paid, and it ends in Success.
        host.call("payment-progress-pay-again", Map.of("local-id", id));
        AppHost.idle();
        assertEquals("Success", host.progress(id).get("order-state"));
    }

    @Test
    public void cancelDuringPurchaseDropsItAndTheOwnedPurchaseComesFromHistory() {
        AppHost host = AppHost.start();
        host.initialize();
        Object id = host.choosePayment("vip-month", "googleplay");
        PlayStoreStandIn.markPaid("vip_month");
        host.call("payment-progress-go", Map.of("local-id", id));
        // Main looper tasks run one at a time, at most 50, until the purchase is launched, so the
        // cancel lands while the purchase is in flight.
        for (int i = 0; i < 50 && PlayStoreStandIn.lastLaunch() == null; ++i) shadowOf(Looper.getMainLooper()).runOneTask();
        host.call("payment-progress-cancel", Map.of("local-id", id));
        AppHost.idle();
        // the back end dropped the purchase: the store took the payment, the progress stays cancelled
        assertTrue(ShadowLog.getLogsForTag("GooglePay").stream().anyMatch(l -> l.msg.equals("state PurchaseNew => Canceled")));
        assertTrue(PlayStoreStandIn.isOwned("vip_month"));
        assertEquals("Local.Cancel(payment-progress-cancel)", host.progress(id).get("error"));

        // Paying again finds the owned purchase. The result has only its token and no order id, so
        // the size is 1.
        host.call("payment-progress-pay-again", Map.of("local-id", id));
        AppHost.idle();
        Map<String, Object> done = host.progress(id);
        assertEquals("Success", done.get("order-state"));
        Map<?, ?> result = (Map<?, ?>) done.get("result");
        assertEquals(1, result.size());
        assertNotNull(result.get("gpPurchaseToken"));
    }

    @Test
    public void billingResponseCodesMapToPaymentErrors() {
        AppHost host = AppHost.start();
        host.initialize();
        Object id = host.choosePayment("nu-100", "googleplay");
        // codes and errors are aligned by index, and each code is the billing setup answer for one
        // pay-again. For example, 7 becomes BackendAlreadyPaied, and an unlisted 12 becomes
        // BackendInternal with its code text.
        int[] codes = {-3, -2, -1, 1, 2, 3, 4, 5, 6, 7, 8, 12};
        String[] errors = {"BackendTimeout(@", "BackendInternal(FEATURE_NOT_SUPPORTED()@",
                "BackendInternal(SERVICE_DISCONNECTED()@", "BackendUserCancel(@", "BackendNetwork(@",
                "BackendInternal(BILLING_UNAVAILABLE()@", "BackendNoProduct(@", "BackendInternal(DEVELOPER_ERROR()@",
                "BackendInternal(ERROR()@", "BackendAlreadyPaied(ITEM_ALREADY_OWNED()@",
                "BackendInternal(ITEM_NOT_OWNED()@", "BackendInternal((code=12, msg=)@"};
        for (int i = 0; i < codes.length; ++i) {
            PlayStoreStandIn.setSetupResponseCode(codes[i]);
            host.call("payment-progress-pay-again", Map.of("local-id", id));
            AppHost.idle();
            assertEquals("Payment." + errors[i] + "onBillingSetupFinished)", host.progress(id).get("error"));
        }
        // None of the failed setups left the SKU owned.
        assertFalse(PlayStoreStandIn.isOwned("nu_100"));
    }

    @Test
    public void withoutTheStoreAppThePaymentFailsNotInstalled() {
        // With no store app on the device, the payment fails as not installed before any purchase
        // is launched.
        AppHost.prepareDevice();
        AppHost host = new AppHost(null);
        host.initialize();
        Object id = host.choosePayment("nu-100", "googleplay");
        host.call("payment-progress-go", Map.of("local-id", id));
        AppHost.idle();
        assertEquals("Payment.BackendNotInstall", host.progress(id).get("error"));
        assertNull(PlayStoreStandIn.lastLaunch());
    }
}
