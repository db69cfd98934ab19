/*
 * Base application that starts the SDK when onCreate runs and destroys it in onTerminate. onCreate
 * builds a configuration with a factory for traffic notifications and two activity predicates that
 * defer to the subclass's isAdAllowed and isPopupAllowed, then hands it to SfoxCorePlugin. When
 * the plugin calls back with the Sdk, FirebaseLogModule, TestNetPlugin, NotificationMgr and
 * RemoteConfigModule are constructed before onSdkReady reaches the subclass.
 */
package app.host;

import android.app.Activity;
import android.util.Log;

import app.NotificationHandle;
import app.log.firebase.FirebaseLogModule;
import app.remote.config.RemoteConfigModule;
import app.testnet.TestNetPlugin;

import cc.evrofen.sdk.Sdk;
import cc.evrofen.sdk.flutter.core.SfoxCorePlugin;

import framework.app.base.BaseApplication;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class SdkApplication extends BaseApplication {
    public abstract boolean isAdAllowed(Activity activity);

    public abstract boolean isPopupAllowed(Activity activity);

    public abstract void onSdkReady(Sdk sdk);

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("App", "onCreate: ");
        // Each call of the factory builds a new TrafficNotification bound to this application.
        Sdk.Configuration configuration = new Sdk.Configuration(false, "googleplay", new NotificationHandle.Factory() {
            @Override
            public NotificationHandle create() {
                return new TrafficNotification(SdkApplication.this);
            }
        });
        // Boxes the subclass's isAdAllowed answer for the Kotlin Function1 the configuration
        // expects.
        configuration.setInterceptPredicate(new Function1<Activity, Boolean>() {
            public final boolean isAllowed(Activity activity) {
                return SdkApplication.this.isAdAllowed(activity);
            }

            @Override
            public Boolean invoke(Activity activity) {
                return isAllowed(activity);
            }
        });
        // Same adapter shape, but backed by isPopupAllowed.
        configuration.setHandlePredicate(new Function1<Activity, Boolean>() {
            public final boolean isAllowed(Activity activity) {
                return SdkApplication.this.isPopupAllowed(activity);
            }

            @Override
            public Boolean invoke(Activity activity) {
                return isAllowed(activity);
            }
        });
        SfoxCorePlugin.Companion.initialize(this, configuration, new Function1<Sdk, Unit>() {
            @Override
            public Unit invoke(Sdk sdk) {
                setUpModules(sdk);
                return Unit.INSTANCE;
            }

            // Modules are constructed with no reference kept; onSdkReady comes last, so the
            // subclass gets the Sdk only after they exist.
            public final void setUpModules(Sdk sdk) {
                new FirebaseLogModule(SdkApplication.this, sdk, false);
                new TestNetPlugin(sdk, true);
                new NotificationMgr(SdkApplication.this, sdk);
                new RemoteConfigModule(SdkApplication.this, sdk, true, "prod", null);
                SdkApplication.this.onSdkReady(sdk);
            }
        });
    }

    @Override
    public void onTerminate() {
        Log.i("App", "onTerminate");
        Sdk sdk = Sdk.getInstance();
        // The null check skips destroy when no Sdk instance is present; super.onTerminate runs
        // after the SDK teardown.
        if (sdk != null) {
            sdk.destroy();
        }
        super.onTerminate();
    }
}
