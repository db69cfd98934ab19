/*
 * Bridges a native agent to Android's VpnService. The constructor creates the native agent and
 * makes this object the process-wide instance. startDeviceEnable and startDeviceDisable start or
 * stop NotificationService, and startDevice builds the tun interface and passes its descriptor,
 * addresses and DNS servers to native code. Work on the tunnel descriptor and native teardown is
 * queued with enqueueJob and run in order by runJobs, and tickJobs signals native code when the
 * queue stops being empty. tunDescriptor is the state these paths share: startDevice sets it, and
 * the queued disable jobs close and clear it.
 */
package cc.evrofen.sdk;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.annotation.Keep;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

public final class Agent {
    /**
     * Passed both to the tun builder and to setDeviceEnableComplete, so the interface and native
     * code use the same packet size.
     */
    public static final int MTU = 1500;
    public static final String TAG = "Agent";

    public static final Companion Companion = new Companion();
    /**
     * Set by every constructor call, so getAgent returns the most recently constructed Agent, or
     * null before the first.
     */
    public static Agent instance = null;

    public static final class Companion {
        public Companion() {
        }

        public final Agent getAgent() {
            return instance;
        }
    }

    public final Sdk sdk;
    /**
     * Handle returned by createAgent; every native method here receives it, and nothing in this
     * class resets it.
     */
    public long nativeAgent;

    /**
     * First-in first-out queue guarded by this object's monitor: enqueueJob appends, runJobs takes
     * from the front.
     */
    public ArrayList<Function0<Unit>> jobs;
    /**
     * Set by startDevice; the queued close jobs close it and set it back to null, so null means no
     * tunnel is open.
     */
    public ParcelFileDescriptor tunDescriptor;

    public final String appName;

    public Agent(
            Sdk sdk,
            boolean tcp,
            String controlPath,
            String cacheDir,
            String nameServer,
            String appName,
            String appChanel,
            String appPkg,
            String appVersion,
            String deviceId,
            String deviceVersion,
            boolean isDebug,
            int retryCountPerEndpoint,
            int endpointCount) {
        this.sdk = sdk;
        this.appName = appName;
        // Assigned before createAgent runs, so getAgent already returns this object during that
        // native call.
        instance = this;

        AssetManager assets = sdk.getContext().getAssets();

        // The asset manager is passed as a plain Object alongside the settings; the returned
        // handle is used by every later native call.
        this.nativeAgent = createAgent(
                tcp,
                controlPath,
                cacheDir,
                nameServer,
                appName,
                appChanel,
                appPkg,
                appVersion,
                deviceId,
                deviceVersion,
                isDebug,
                retryCountPerEndpoint,
                endpointCount,
                assets);
        this.jobs = new ArrayList<>();
    }

    public final native long createAgent(boolean tcp, String controlPath, String cacheDir,
                                         String nameServer, String appName, String appChanel,
                                         String appPkg, String appVersion, String deviceId,
                                         String deviceVersion, boolean isDebug,
                                         int retryCountPerEndpoint, int endpointCount,
                                         Object assets);

    /**
     * Calls tickJobs only when the queue goes from empty to non-empty, since a non-empty queue is
     * still being drained and runJobs will reach the new job. Example: A is added to an empty
     * queue, size was 0, so tickJobs fires; B is added before A is taken, size was 1, so there is
     * no tick; runJobs then runs A and B in order.
     */
    public final synchronized void enqueueJob(Function0<Unit> cb) {
        boolean wakeIt = jobs.size() == 0;
        jobs.add(cb);
        if (wakeIt) {
            tickJobs(nativeAgent);
        }
    }

    public final native void setDeviceEnableComplete(long nativeAgent, int tunHandle, int mtu,
                                                     String ip4AddressStr, String ip4MaskStr,
                                                     String ip6AddressStr, String ip4DnsStr,
                                                     String ip6DnsStr);

    public final native void setDeviceDisableComplete(long nativeAgent);

    @Keep
    public final void startDeviceDisable() {
        // The service is stopped at once, while the tunnel is closed later, when runJobs reaches
        // the queued job.
        sdk.getContext().stopService(new Intent(sdk.getContext(),
                NotificationService.class));

        enqueueJob(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // tunDescriptor is copied to a local before closing; an IOException from close is
                // only printed, and the field is cleared either way.
                if (null != tunDescriptor) {
                    try {
                        Log.i(TAG, "close descriptor");
                        ParcelFileDescriptor descriptor = tunDescriptor;
                        if (null != descriptor) {
                            descriptor.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    tunDescriptor = null;
                }

                // Completion is reported even when no descriptor was open, so each disable request
                // gets an answer.
                setDeviceDisableComplete(nativeAgent);
                return Unit.INSTANCE;
            }
        });
    }

    public final native void tickJobs(long nativeAgent);

    /**
     * Only asks NotificationService to begin; enabling finishes when setDeviceEnableComplete is
     * called, from startDevice on success or from reportEnableFailure on failure.
     */
    @Keep
    public final void startDeviceEnable() {
        Log.i(TAG, "start device enale: begin");
        sdk.getContext().startService(new Intent(sdk.getContext(),
                NotificationService.class)
                .setAction(NotificationService.ACTION_CREATE_DEVICE_BEGIN));
    }

    public final void reportEnableFailure() {
        // Reports failure by passing descriptor -1, MTU 0 and null for every address and DNS
        // string.
        setDeviceEnableComplete(nativeAgent, -1, 0, null, null, null, null, null);
    }

    /**
     * buildTunDevice throws IllegalStateException on any failure, so nothing is reported from here
     * in that case and tunDescriptor keeps its previous value.
     */
    public final void startDevice(VpnService service) {
        this.tunDescriptor = buildTunDevice(service);
        Log.i(TAG, "start device enale: success");

        // The addresses and DNS server repeat those configured in buildTunDevice, with the IPv6
        // ones in bracketed form; the IPv6 DNS server is given only here.
        setDeviceEnableComplete(
                nativeAgent,
                tunDescriptor.getFd(),
                MTU,
                "26.26.26.1",
                "255.255.255.0",
                "[fdfe:dcba:9876::1]",
                "26.26.26.2",
                "[fdfe:dcba:9876::2]");
    }

    /**
     * cancelAgent is only queued and runs when runJobs reaches it, while destoryAgent is called
     * immediately on the calling thread.
     */
    public final void shutdown() {
        enqueueJob(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                cancelAgent(nativeAgent);
                return Unit.INSTANCE;
            }
        });

        destoryAgent(nativeAgent);
    }

    /**
     * Unlike startDeviceDisable, this leaves NotificationService running and reports completion
     * only when a descriptor was actually open; with none, the job does nothing.
     */
    public final void disableDevice() {
        enqueueJob(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                if (null != tunDescriptor) {
                    try {
                        tunDescriptor.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    tunDescriptor = null;
                    setDeviceDisableComplete(nativeAgent);
                }
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Drains the queue until it is found empty, so jobs added while it runs, including by a
     * running job, are picked up in the same call. Because a job leaves the queue before it runs,
     * an enqueueJob during the last job sees an empty queue and calls tickJobs again.
     */
    @Keep
    public final void runJobs() {
        while (true) {
            Function0<Unit> job;
            // Taken under the lock enqueueJob holds; the job itself runs outside it.
            synchronized (this) {
                if (jobs.isEmpty()) {
                    return;
                }
                job = jobs.remove(0);
            }
            // Exceptions from a job are discarded so one failing job cannot stop the rest from
            // running.
            try {
                job.invoke();
            } catch (Exception e) {
            }
        }
    }

    /**
     * getByName on a literal IP parses it without a lookup; any exception from parsing or from
     * addRoute is swallowed, so a rejected prefix is skipped without notice.
     */
    public final void addRouteForHost(VpnService.Builder builder, String ip, int len) {
        try {
            builder.addRoute(InetAddress.getByName(ip).getHostAddress(), len);
        } catch (Exception e) {
        }
    }

    // Routes most public IPv4 ranges through the tunnel, leaving private and reserved blocks out.
    public final void addBypassRoutes(VpnService.Builder builder) {
        // Each call adds one prefix; a failure only drops that prefix, so the remaining routes are
        // still added.
        addRouteForHost(builder, "1.0.0.0", 8);
        addRouteForHost(builder, "2.0.0.0", 7);
        addRouteForHost(builder, "4.0.0.0", 6);
        addRouteForHost(builder, "8.0.0.0", 7);
        addRouteForHost(builder, "11.0.0.0", 8);
        addRouteForHost(builder, "12.0.0.0", 6);
        addRouteForHost(builder, "16.0.0.0", 4);
        addRouteForHost(builder, "32.0.0.0", 3);
        addRouteForHost(builder, "64.0.0.0", 3);
        addRouteForHost(builder, "96.0.0.0", 6);
        addRouteForHost(builder, "100.0.0.0", 10);
        addRouteForHost(builder, "100.128.0.0", 9);
        addRouteForHost(builder, "101.0.0.0", 8);
        addRouteForHost(builder, "102.0.0.0", 7);
        addRouteForHost(builder, "104.0.0.0", 5);
        addRouteForHost(builder, "112.0.0.0", 10);
        addRouteForHost(builder, "112.64.0.0", 11);
        addRouteForHost(builder, "112.96.0.0", 12);
        addRouteForHost(builder, "112.112.0.0", 13);
        addRouteForHost(builder, "112.120.0.0", 14);
        addRouteForHost(builder, "112.124.0.0", 19);
        addRouteForHost(builder, "112.124.32.0", 21);
        addRouteForHost(builder, "112.124.40.0", 22);
        addRouteForHost(builder, "112.124.44.0", 23);
        addRouteForHost(builder, "112.124.46.0", 24);
        addRouteForHost(builder, "112.124.48.0", 20);
        addRouteForHost(builder, "112.124.64.0", 18);
        addRouteForHost(builder, "112.124.128.0", 17);
        addRouteForHost(builder, "112.125.0.0", 16);
        addRouteForHost(builder, "112.126.0.0", 15);
        addRouteForHost(builder, "112.128.0.0", 9);
        addRouteForHost(builder, "113.0.0.0", 8);
        addRouteForHost(builder, "114.0.0.0", 10);
        addRouteForHost(builder, "114.64.0.0", 11);
        addRouteForHost(builder, "114.96.0.0", 12);
        addRouteForHost(builder, "114.112.0.0", 15);
        addRouteForHost(builder, "114.114.0.0", 18);
        addRouteForHost(builder, "114.114.64.0", 19);
        addRouteForHost(builder, "114.114.96.0", 20);
        addRouteForHost(builder, "114.114.112.0", 23);
        addRouteForHost(builder, "114.114.115.0", 24);
        addRouteForHost(builder, "114.114.116.0", 22);
        addRouteForHost(builder, "114.114.120.0", 21);
        addRouteForHost(builder, "114.114.128.0", 17);
        addRouteForHost(builder, "114.115.0.0", 16);
        addRouteForHost(builder, "114.116.0.0", 14);
        addRouteForHost(builder, "114.120.0.0", 13);
        addRouteForHost(builder, "114.128.0.0", 9);
        addRouteForHost(builder, "115.0.0.0", 8);
        addRouteForHost(builder, "116.0.0.0", 6);
        addRouteForHost(builder, "120.0.0.0", 6);
        addRouteForHost(builder, "124.0.0.0", 7);
        addRouteForHost(builder, "126.0.0.0", 8);
        addRouteForHost(builder, "128.0.0.0", 3);
        addRouteForHost(builder, "160.0.0.0", 5);
        addRouteForHost(builder, "168.0.0.0", 8);
        addRouteForHost(builder, "169.0.0.0", 9);
        addRouteForHost(builder, "169.128.0.0", 10);
        addRouteForHost(builder, "169.192.0.0", 11);
        addRouteForHost(builder, "169.224.0.0", 12);
        addRouteForHost(builder, "169.240.0.0", 13);
        addRouteForHost(builder, "169.248.0.0", 14);
        addRouteForHost(builder, "169.252.0.0", 15);
        addRouteForHost(builder, "169.255.0.0", 16);
        addRouteForHost(builder, "170.0.0.0", 7);
        addRouteForHost(builder, "172.0.0.0", 12);
        addRouteForHost(builder, "172.32.0.0", 11);
        addRouteForHost(builder, "172.64.0.0", 10);
        addRouteForHost(builder, "172.128.0.0", 9);
        addRouteForHost(builder, "173.0.0.0", 8);
        addRouteForHost(builder, "174.0.0.0", 7);
        addRouteForHost(builder, "176.0.0.0", 4);
        addRouteForHost(builder, "192.0.0.8", 29);
        addRouteForHost(builder, "192.0.0.16", 28);
        addRouteForHost(builder, "192.0.0.32", 27);
        addRouteForHost(builder, "192.0.0.64", 26);
        addRouteForHost(builder, "192.0.0.128", 25);
        addRouteForHost(builder, "192.0.1.0", 24);
        addRouteForHost(builder, "192.0.3.0", 24);
        addRouteForHost(builder, "192.0.4.0", 22);
        addRouteForHost(builder, "192.0.8.0", 21);
        addRouteForHost(builder, "192.0.16.0", 20);
        addRouteForHost(builder, "192.0.32.0", 19);
        addRouteForHost(builder, "192.0.64.0", 18);
        addRouteForHost(builder, "192.0.128.0", 17);
        addRouteForHost(builder, "192.1.0.0", 16);
        addRouteForHost(builder, "192.2.0.0", 15);
        addRouteForHost(builder, "192.4.0.0", 14);
        addRouteForHost(builder, "192.8.0.0", 13);
        addRouteForHost(builder, "192.16.0.0", 12);
        addRouteForHost(builder, "192.32.0.0", 11);
        addRouteForHost(builder, "192.64.0.0", 12);
        addRouteForHost(builder, "192.80.0.0", 13);
        addRouteForHost(builder, "192.88.0.0", 18);
        addRouteForHost(builder, "192.88.64.0", 19);
        addRouteForHost(builder, "192.88.96.0", 23);
        addRouteForHost(builder, "192.88.98.0", 24);
        addRouteForHost(builder, "192.88.100.0", 22);
        addRouteForHost(builder, "192.88.104.0", 21);
        addRouteForHost(builder, "192.88.112.0", 20);
        addRouteForHost(builder, "192.88.128.0", 17);
        addRouteForHost(builder, "192.89.0.0", 16);
        addRouteForHost(builder, "192.90.0.0", 15);
        addRouteForHost(builder, "192.92.0.0", 14);
        addRouteForHost(builder, "192.96.0.0", 11);
        addRouteForHost(builder, "192.128.0.0", 11);
        addRouteForHost(builder, "192.160.0.0", 13);
        addRouteForHost(builder, "192.169.0.0", 16);
        addRouteForHost(builder, "192.170.0.0", 15);
        addRouteForHost(builder, "192.172.0.0", 14);
        addRouteForHost(builder, "192.176.0.0", 12);
        addRouteForHost(builder, "192.192.0.0", 10);
        addRouteForHost(builder, "193.0.0.0", 8);
        addRouteForHost(builder, "194.0.0.0", 7);
        addRouteForHost(builder, "196.0.0.0", 7);
        addRouteForHost(builder, "198.0.0.0", 12);
        addRouteForHost(builder, "198.16.0.0", 15);
        addRouteForHost(builder, "198.20.0.0", 14);
        addRouteForHost(builder, "198.24.0.0", 13);
        addRouteForHost(builder, "198.32.0.0", 12);
        addRouteForHost(builder, "198.48.0.0", 15);
        addRouteForHost(builder, "198.50.0.0", 16);
        addRouteForHost(builder, "198.51.0.0", 18);
        addRouteForHost(builder, "198.51.64.0", 19);
        addRouteForHost(builder, "198.51.96.0", 22);
        addRouteForHost(builder, "198.51.101.0", 24);
        addRouteForHost(builder, "198.51.102.0", 23);
        addRouteForHost(builder, "198.51.104.0", 21);
        addRouteForHost(builder, "198.51.112.0", 20);
        addRouteForHost(builder, "198.51.128.0", 17);
        addRouteForHost(builder, "198.52.0.0", 14);
        addRouteForHost(builder, "198.56.0.0", 13);
        addRouteForHost(builder, "198.64.0.0", 10);
        addRouteForHost(builder, "198.128.0.0", 9);
        addRouteForHost(builder, "199.0.0.0", 8);
        addRouteForHost(builder, "200.0.0.0", 7);
        addRouteForHost(builder, "202.0.0.0", 8);
        addRouteForHost(builder, "203.0.0.0", 18);
        addRouteForHost(builder, "203.0.64.0", 19);
        addRouteForHost(builder, "203.0.96.0", 20);
        addRouteForHost(builder, "203.0.112.0", 24);
        addRouteForHost(builder, "203.0.114.0", 23);
        addRouteForHost(builder, "203.0.116.0", 22);
        addRouteForHost(builder, "203.0.120.0", 21);
        addRouteForHost(builder, "203.0.128.0", 17);
        addRouteForHost(builder, "203.1.0.0", 16);
        addRouteForHost(builder, "203.2.0.0", 15);
        addRouteForHost(builder, "203.4.0.0", 14);
        addRouteForHost(builder, "203.8.0.0", 13);
        addRouteForHost(builder, "203.16.0.0", 12);
        addRouteForHost(builder, "203.32.0.0", 11);
        addRouteForHost(builder, "203.64.0.0", 10);
        addRouteForHost(builder, "203.128.0.0", 9);
        addRouteForHost(builder, "204.0.0.0", 6);
        addRouteForHost(builder, "208.0.0.0", 4);
    }

    /**
     * Configures and establishes the tunnel: fixed IPv4 and IPv6 addresses, all IPv6 traffic, the
     * listed IPv4 ranges, one IPv4 DNS server, and this app's own package excluded. Returns the
     * established descriptor or throws IllegalStateException.
     */
    public final ParcelFileDescriptor buildTunDevice(VpnService service) {
        VpnService.Builder builder = service.new Builder();
        builder.setSession(this.appName);
        builder.setMtu(MTU);

        // These addresses must match the ones startDevice reports to native code.
        builder.addAddress("26.26.26.1", 24);
        builder.addAddress("fdfe:dcba:9876::1", 126);
        // The zero-length prefix sends all IPv6 traffic into the tunnel; IPv4 routes come only
        // from addBypassRoutes.
        builder.addRoute("::", 0);
        builder.addDnsServer("26.26.26.2");

        // addDisallowedApplication exists from API 21; excluding the service's own package keeps
        // its traffic outside the tunnel, and a missing package is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String packageName = service.getPackageName();
            try {
                builder.addDisallowedApplication(packageName);
                Log.i(TAG, "buildTunModel: addDisallowedApplication " + packageName);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        addBypassRoutes(builder);

        try {
            ParcelFileDescriptor descriptor = builder.establish();
            // establish returns null when the app has not been granted VPN permission; the
            // exception thrown here is caught below and wrapped again.
            if (null == descriptor) {
                Log.i(TAG, "buildTunModel: create TunModel fail");
                throw new IllegalStateException("Vpn permission needs request.");
            }

            Log.i(TAG, "buildTunModel: success");
            return descriptor;
        } catch (Exception e) {
            Log.i(TAG, "buildTunModel: fail", e);
            throw new IllegalStateException(e);
        }
    }

    public final native void cancelAgent(long nativeAgent);

    public final native void destoryAgent(long nativeAgent);

    public final native void setMedia(long nativeAgent, int media, String mediaInfo, String desc);

    /**
     * Media is sent as its enum ordinal, so reordering that enum's constants changes the numbers
     * native code receives.
     */
    public final void setMediaInfo(Network.MediaInfo mediaInfo) {
        setMedia(nativeAgent, mediaInfo.getMedia().ordinal(), mediaInfo.getNetworkId(),
                mediaInfo.getDesc());
    }
}
