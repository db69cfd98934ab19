// Runs the @Resetter methods of the engine and VPN-device shadows after each test. Robolectric runs
// only the resetters of ShadowProviders (listed in META-INF/services), not those of the shadows
// named in robolectric.properties, so without this each test would see the last one's engine.
package engine;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

public final class EngineResetters implements ShadowProvider {
    @Override
    public void reset(ClassTracker tracker) {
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
        return List.of();
    }
}
