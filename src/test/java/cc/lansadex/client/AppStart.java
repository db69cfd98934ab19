/*
 * Starts MainActivity, sends sdk-initialize, and prints to standard output a report of the reply,
 * the collected events, the SDK state, and the registered back ends, external users, loggers and
 * plugins. It asserts nothing. All reads happen after initialize because Sdk.getInstance() stays
 * null until initialize succeeds.
 */
package cc.lansadex.client;

import app.SdkComponent;

import cc.evrofen.sdk.AdBackend;
import cc.evrofen.sdk.ExternalLogger;
import cc.evrofen.sdk.ExternalUser;
import cc.evrofen.sdk.PaymentBackend;
import cc.evrofen.sdk.Sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on Robolectric (left out of the default test run): MainActivity starts, the
 * Flutter side calls sdk-initialize, and what the SDK then holds is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        AppHost host = AppHost.start();
        AppHost.Reply reply = host.initialize();
        Sdk sdk = Sdk.getInstance();
        StringBuilder out = new StringBuilder("\n== app started: ").append(host.activity.getClass().getName());
        // Shows the error code and message when the call failed, and otherwise the value.
        out.append("\nsdk-initialize reply: ").append(reply.error != null ? reply.error + " " + reply.message : reply.value);
        out.append("\nevents: ").append(host.events);
        out.append("\nsdk state: ").append(sdk.getSdkState());
        out.append("\nad back ends:");
        for (AdBackend backend : sdk.getAdBackends()) out.append(' ').append(backend.adName);
        out.append("\npayment back ends:");
        for (PaymentBackend backend : sdk.getPaymentBackends()) out.append(' ').append(backend.name);
        out.append("\nexternal users:");
        for (ExternalUser user : sdk.getExternalUsers()) out.append(' ').append(user.getSource());
        out.append("\nexternal loggers: ").append(sdk.getExternalLoggers().size());
        // A logger is shown as registered while its logger_ptr is non-zero.
        for (ExternalLogger logger : sdk.getExternalLoggers()) out.append(' ').append(logger.logger_ptr != 0 ? "registered" : "released");
        out.append("\nplugins:");
        for (SdkComponent plugin : sdk.plugins) out.append(' ').append(plugin.getTag());
        System.out.println(out.append('\n'));
    }
}
