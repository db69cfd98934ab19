/*
 * Drives PayPal payments the way the Flutter side does, through a payment progress. Paying opens
 * the pay link in an activity for result, and that result settles the progress. Further cases fail
 * the payment when there is no pay link or no usable context, and a cancel drops the pending
 * callback while the page is still up.
 */
package app.paypal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cc.evrofen.sdk.Sdk;
import cc.lansadex.client.AppHost;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** PayPal payments that the Flutter side starts through a payment progress. */
@RunWith(RobolectricTestRunner.class)
public class PayPalPaymentTest {
    @Test
    public void payLinkOpensAndItsResultSettlesProgress() {
        AppHost host = AppHost.start();
        host.initialize();
        Object id = host.choosePayment("vip-month", "paypal");
        // need-wait makes the reply carry the op whose ptr is converted at the end.
        Map<String, Object> op = host.call("payment-progress-go", Map.of("local-id", id, "need-wait", true)).map();
        AppHost.idle();
        // The pay link is opened with ACTION_VIEW through startActivityForResult.
        ShadowActivity.IntentForResult opened = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, opened.intent.getAction());
        assertEquals("https://pay.example/vip-month", opened.intent.getDataString());

        // RESULT_OK settles the progress with paypalPaied set to "true" as its only result.
        shadowOf(host.activity).receiveResult(opened.intent, Activity.RESULT_OK, null);
        AppHost.idle();
        Map<String, Object> done = host.progress(id);
        assertEquals("Success", done.get("order-state"));
        assertEquals(Map.of("paypalPaied", "true"), done.get("result"));
        assertEquals("success", host.call("op-convert", Map.of("ptr", op.get("ptr"))).map().get("state"));
    }

    @Test
    public void missingPayLinkOrActivityFailAndCancelDropsRequestAndCallback() {
        AppHost host = AppHost.start();
        host.initialize();
        Sdk sdk = Sdk.getInstance();
        Object noLink = host.choosePayment("nu-100", "paypal");
        // nu-100 has no pay link, so its payment fails as Internal(no paypalPayLink).
        host.call("payment-progress-go", Map.of("local-id", noLink));
        Object id = host.choosePayment("vip-month", "paypal");
        // Calling go directly with a null second argument fails as Internal(NoOpContext), and no
        // activity is started.
        sdk.requireUser().getPaymentProgressByLocalId((Integer) id).go(false, null);
        AppHost.idle();
        assertEquals("Payment.Internal(no paypalPayLink)", host.progress(noLink).get("error"));
        assertEquals("Payment.Internal(NoOpContext)", host.progress(id).get("error"));
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());

        // opened in PayPalActivity, then cancelled while the page is up
        new PayPalPayment(host.activity, sdk, PayPalPayment.PayPalOpenMode.WebView, "clientapp://pay.example/payments/result", false);
        host.call("payment-progress-pay-again", Map.of("local-id", id));
        AppHost.idle();
        ShadowActivity.IntentForResult opened = shadowOf(host.activity).getNextStartedActivityForResult();
        PayPalActivity page = Robolectric.buildActivity(PayPalActivity.class, opened.intent).setup().get();
        assertEquals("https://pay.example/vip-month", shadowOf(page.webView).getLastLoadedUrl());
        // Cancelling removes the pending activity callback at once, before any result arrives.
        host.call("payment-progress-cancel", Map.of("local-id", id));
        assertTrue(sdk.activityCallbacks.isEmpty());
        // Going back finishes the page. The late RESULT_CANCELED then finds no callback and leaves
        // the cancel error as it was.
        page.backToPayPage();
        assertTrue(page.isFinishing());
        shadowOf(host.activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        AppHost.idle();
        assertEquals("Local.Cancel(payment-progress-cancel)", host.progress(id).get("error"));
    }
}
