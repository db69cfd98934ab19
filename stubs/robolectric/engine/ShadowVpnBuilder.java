// Stand-in for the VPN device: a Robolectric shadow of VpnService.Builder (the real one needs
// Android-only InetAddress methods). It keeps what is set, and establish() gives a descriptor once
// VpnService.prepare says the app may run a VPN (ShadowVpnService.setPrepareResult).
package engine;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /** The builder whose tunnel was established last, or null. */
    public static ShadowVpnBuilder established;

    @RealObject
    VpnService.Builder real;

    public String session;
    public int mtu;
    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> disallowedApplications = new ArrayList<>();
    public ParcelFileDescriptor descriptor;

    @Resetter
    public static void reset() {
        established = null;
    }

    @Implementation
    protected VpnService.Builder setSession(String session) {
        this.session = session;
        return real;
    }

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        // Unlike Android, a zero or negative MTU is not rejected.
        this.mtu = mtu;
        return real;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        return real;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return real;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return real;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        disallowedApplications.add(packageName);
        return real;
    }

    /** Null while the user has not allowed the VPN, as the real builder does. */
    @Implementation
    protected ParcelFileDescriptor establish() throws Exception {
        java.lang.reflect.Field outer = VpnService.Builder.class.getDeclaredField("this$0");
        outer.setAccessible(true);
        if (VpnService.prepare((VpnService) outer.get(real)) != null) return null;
        // The descriptor is a read-write temp file, not a tun interface as on Android.
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        descriptor = ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        established = this;
        return descriptor;
    }
}
