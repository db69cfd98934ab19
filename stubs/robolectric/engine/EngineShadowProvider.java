// Stand-in plumbing: Robolectric runs the @Resetter methods of its own shadows between tests through
// ShadowProviders found by ServiceLoader; this one runs those of the engine stand-in and the VPN
// device, so each test starts with a fresh engine as a new process would.
package engine;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

public final class EngineShadowProvider implements ShadowProvider {
    @Override
    public void reset(ClassTracker classTracker) {
        try {
            EngineShadows.ShadowSdk.reset();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowVpnBuilder.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
