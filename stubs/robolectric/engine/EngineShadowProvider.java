// Stand-in plumbing: Robolectric calls only the resetters of registered shadow providers (the ones
// its annotation processor writes), so the @Resetter methods of the engine shadows are listed here
// (registered in META-INF/services) to make each test start on a fresh engine.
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
