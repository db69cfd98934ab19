/*
 * Builds the SDK object that the static instance field points to, and ties an Android app to a
 * native engine reached through the handle that createEngine returns. The constructor collects
 * device and package facts, starts the Agent and creates the engine. It then wraps the user,
 * engine, app info and env pointers in Java objects and makes the main looper tick the engine both
 * when it goes idle and every 200 ms. After construction, enable() switches on the engine and
 * network and pushes locale and SIM operator data, the register methods collect logger, payment,
 * ad and external-user backends, and activity results are routed to callbacks by context and
 * request code. destroy() undoes all of this, releases the native handle and clears the static
 * instance, so it has to be the last call made on an object.
 */
package cc.evrofen.sdk;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.Keep;

import app.CallbackRunnable;
import app.NotificationHandle;
import app.SdkComponent;
import app.TelephonyHelper;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * engineHandle is the key that every native method below takes. The user, engine, appInfo, envs,
 * ads and monitors are all built from it, while destroy() hands it to destoryEngine.
 */
public final class Sdk {
    public final Context context;

    public final Network network;

    public final DnsRetriever dnsRetriever;

    public final Handler mainHandler;

    /**
     * It is shut down and set to null by destroy(), so getAgent() returns null after that.
     */
    public Agent agent;

    /**
     * This is taken from the Configuration. createNotificationHandle calls create() on it, so a
     * null factory makes that call throw.
     */
    public final NotificationHandle.Factory notificationHolder;

    /**
     * It holds the value returned by createEngine and is passed to every native call. destroy()
     * releases it but does not reset the field.
     */
    public long engineHandle;

    /**
     * destroy() sets it to null, and requireUser() then throws.
     */
    public User user;

    /**
     * destroy() sets it to null, and requireEngine() then throws.
     */
    public Engine engine;

    public final AppInfo appInfo;

    /**
     * It holds one Env for each pointer that getEnvs returned, in the same order. destroy() sets
     * it to null, after which findEnv and getActiveEnv throw.
     */
    public Env[] envs;

    public final ArrayList<ExternalLogger> externalLoggers;

    public final ArrayList<PaymentBackend> paymentBackends;

    public final ArrayList<AdBackend> adBackends;

    public ArrayList<ExternalUser> externalUsers;

    /**
     * Plugins are searched by tag in findPlugin, and each one gets destory() when the SDK is
     * destroyed.
     */
    public final List<SdkComponent> plugins;

    /**
     * The handler is kept in a field so that destroy() can unregister the same object from the
     * looper's queue.
     */
    public MessageQueue.IdleHandler idleHandler;

    /**
     * The runnable is kept in a field because it reposts itself, and destroy() has to remove
     * exactly this object from mainHandler.
     */
    public Runnable tickRunnable;

    /**
     * It starts as the system configuration locale and is replaced by updateLocale().
     * applyLocale() copies it into a context's resources.
     */
    public Locale locale;

    /**
     * These entries are not one-shot: onActivityResult calls every entry whose context matches, on
     * every result.
     */
    public List<ActivityResultCallbackEntry> activityResultCallbacks;

    /**
     * It is pre-incremented before use, so with its start value of 200 the first code handed out
     * is 201.
     */
    public int requestCodeCounter;

    /**
     * It maps request codes to one-shot callbacks. An entry is removed just before its callback
     * runs. LinkedHashMap keeps insertion order, so dispatchActivityCallbacks fires entries in the
     * order they were registered.
     */
    public final Map<Integer, ActivityCallbackEntry> activityCallbacks;

    /**
     * It may be null, and isActivityIntercepted then reports false.
     */
    public final Function1<Activity, Boolean> activityInterceptor;

    public final Function1<Activity, Boolean> activityHandler;

    /**
     * The order of the steps matters. The Agent and engine need the identity strings gathered
     * first, and the user, engine, appInfo and envs wrappers can only be built once engineHandle
     * exists.
     */
    public Sdk(Context context,
               Handler mainHandler,
               Configuration configuration) {
        this.context = context;
        this.mainHandler = mainHandler;

        // instance is set before anything else is built. Code that reads getInstance() while
        // construction is still running therefore sees this object, and any later Sdk replaces it.
        instance = this;

        boolean debug = configuration.isDebug();

        this.notificationHolder = configuration.getNotificationHolderFactory();

        network = new Network(this);

        dnsRetriever = new DnsRetriever(context);
        dnsRetriever.install();

        ContentResolver resolver = context.getContentResolver();
        // ANDROID_ID can be null on some devices, and the next check then aborts construction with
        // a NullPointerException.
        String deviceId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        if (deviceId == null)
            throw new NullPointerException();

        String osVersion = String.valueOf(Build.VERSION.SDK_INT);

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException exception) {
            // A missing entry for the app's own package becomes an unchecked exception with no
            // message, so construction simply fails.
            throw new RuntimeException();
        }
        Log.i(TAG, "create sdk begin");

        Resources resources = context.getResources();

        // A nonzero labelRes is resolved through the app's resources. Otherwise the PackageManager
        // label is turned into a String. applicationInfo.name is used only when the first result
        // is null, and construction fails if that is null as well.
        int appLabel = pi.applicationInfo.labelRes;
        String strAppName = appLabel != 0 ?
                resources.getString(appLabel) :
                String.valueOf(pm.getApplicationLabel(pi.applicationInfo));
        if (strAppName == null)
            strAppName = pi.applicationInfo.name;

        // cacheDir actually holds the persistent files directory, while controlDir is a subfolder
        // of the cache directory, which the system may clear.
        String cacheDir = context.getFilesDir().getAbsolutePath();
        String controlDir = context.getCacheDir().getAbsolutePath() + "/control";

        if (strAppName == null)
            throw new NullPointerException();

        // Enum values are sent to native code as ordinals, so the order of the constants in
        // UserMission.Type is part of the contract. For example, a selection of the first and
        // third constants becomes [0, 2]. A null array stays null, and an empty array becomes an
        // empty int array.
        UserMission.Type[] missionTypes = configuration.getMissionTypes();
        int[] nativeMissionTypes = null;
        if (missionTypes != null) {
            Collection<Integer> collection = new ArrayList<>(missionTypes.length);
            for (UserMission.Type type : missionTypes)
                collection.add(type.ordinal());
            nativeMissionTypes = CollectionsKt.toIntArray(collection);
        }

        // This is the same ordinal conversion applied to UserConfirm.Type, with the same null and
        // empty behaviour.
        UserConfirm.Type[] confirmTypes = configuration.getConfirmTypes();
        int[] nativeConfirmTypes = null;
        if (confirmTypes != null) {
            Collection<Integer> collection = new ArrayList<>(confirmTypes.length);
            for (UserConfirm.Type type : confirmTypes)
                collection.add(type.ordinal());
            nativeConfirmTypes = CollectionsKt.toIntArray(collection);
        }
        // It is passed to createEngine as extraVersion and is set only in debug builds.
        String devTag = null;
        if (configuration.isDebug())
            devTag = "dev";

        // The Agent receives the same directories, identity strings and channel as the engine
        // below. Only the Agent receives the two asset-protect values from the Configuration.
        this.agent = new Agent(
                this,
                debug,
                controlDir,
                cacheDir,
                "26.26.26.2:53",
                strAppName,
                configuration.getChannel(),
                packageName,
                pi.versionName,
                deviceId,
                osVersion,
                true,
                configuration.getAssetProtectEnableS(),
                configuration.getAssetProtectRuningS()
        );

        AssetManager assetManager = this.context.getAssets();

        // Arguments are positional and must line up with the native signature declared below. The
        // nine booleans in particular are easy to swap without the compiler noticing.
        this.engineHandle = createEngine(
                configuration.isDebug(),
                configuration.isUseSelectionAutoMode(),
                configuration.isUseSelectionCountry(),
                configuration.isUseSelectionDevice(),
                configuration.isRestoreUsage(),
                configuration.isAutoRegistration(),
                configuration.isNotice(),
                configuration.isOrder(),
                configuration.isInvited(),
                nativeMissionTypes,
                nativeConfirmTypes,
                assetManager,
                devTag,
                controlDir,
                cacheDir,
                strAppName,
                configuration.getChannel(),
                packageName,
                pi.versionName,
                deviceId,
                osVersion);
        // Both wrappers are built from pointers that the engine created, so they are only usable
        // while engineHandle is alive.
        this.user = new User(this, this.getUser(engineHandle));
        this.engine = new Engine(this.engineHandle, this.getEngine(this.engineHandle));

        Log.i(TAG, "create sdk complete");

        this.appInfo = new AppInfo(this.engineHandle);

        // Returning true keeps the handler registered, so the engine ticks every time the main
        // queue runs out of messages.
        idleHandler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                Sdk.this.tickEngine(Sdk.this.getEngineHandle());
                return true;
            }
        };
        Looper looper = this.mainHandler.getLooper();
        looper.getQueue().addIdleHandler(this.idleHandler);

        // The runnable reposts itself after each tick. This keeps the engine ticking at least
        // every 200 ms even when the queue never goes idle. The repost locks mainHandler, as the
        // other timer helpers do.
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                Sdk.this.tickEngine(Sdk.this.getEngineHandle());
                synchronized (mainHandler) {
                    mainHandler.postDelayed(this, 200);
                }
            }
        };
        // This first post starts the self-repeating loop. From here on, only removing tickRunnable
        // from mainHandler stops it.
        this.mainHandler.postDelayed(this.tickRunnable, 200);

        externalLoggers = new ArrayList<>();
        paymentBackends = new ArrayList<>();
        adBackends = new ArrayList<>();
        externalUsers = new ArrayList<>();
        plugins = new ArrayList<>();

        // The pointers come back as a long array, and each one gets an Env that also keeps the
        // engine handle. getActiveEnv later matches envs by these pointers.
        long[] handles = this.getEnvs(this.engineHandle);
        int handleCount = handles.length;

        this.envs = new Env[handleCount];
        for (int position = 0; position < handleCount; ++position)
            this.envs[position] = new Env(this, this.engineHandle, handles[position]);

        Resources sysResources = this.context.getResources();

        android.content.res.Configuration sysConfiguration = sysResources.getConfiguration();

        this.locale = sysConfiguration.locale;

        this.activityResultCallbacks = new ArrayList<>();
        // Request codes handed out by addActivityCallback start above this value, so they do not
        // collide with codes below 201 used elsewhere in the app.
        this.requestCodeCounter = 200;
        this.activityCallbacks = new LinkedHashMap<>();
        this.activityInterceptor = configuration.getInterceptPredicate();
        this.activityHandler = configuration.getHandlePredicate();
    }

    /**
     * Only debug, channel and notificationHolderFactory are fixed at construction and take part in
     * equals, hashCode and toString. Two configurations that differ only in the mutable flags,
     * types or predicates therefore compare equal.
     */
    public static final class Configuration {
        public final boolean debug;
        public final String channel;
        public boolean restoreUsage;
        public boolean useSelectionAutoMode;
        public boolean useSelectionCountry;
        public boolean useSelectionDevice;
        /**
         * This value and assetProtectRuningS are passed only to the Agent, not to createEngine.
         */
        public int assetProtectEnableS;
        public int assetProtectRuningS;
        public boolean autoRegistration;
        public boolean notice;
        public boolean order;
        public boolean invited;
        public final NotificationHandle.Factory notificationHolderFactory;
        /**
         * When this is null, createEngine receives a null int array. When it is set, the constants
         * are sent as ordinals.
         */
        public UserMission.Type[] missionTypes;
        public UserConfirm.Type[] confirmTypes;
        /**
         * The predicates may stay null, and Sdk then treats every activity as neither intercepted
         * nor handled.
         */
        public Function1<? super Activity, Boolean> interceptPredicate;
        public Function1<? super Activity, Boolean> handlePredicate;

        public final boolean isDebug() {
            return this.debug;
        }

        public final String getChannel() {
            return this.channel;
        }

        public Configuration(boolean debug, String channel, NotificationHandle.Factory notificationHolderFactory) {
            this.debug = debug;
            this.channel = channel;
            this.notificationHolderFactory = notificationHolderFactory;
        }

        public final boolean isRestoreUsage() {
            return this.restoreUsage;
        }

        public final void setRestoreUsage(boolean restoreUsage) {
            this.restoreUsage = restoreUsage;
        }

        public final boolean isUseSelectionAutoMode() {
            return this.useSelectionAutoMode;
        }

        public final void setUseSelectionAutoMode(boolean useSelectionAutoMode) {
            this.useSelectionAutoMode = useSelectionAutoMode;
        }

        public final boolean isUseSelectionCountry() {
            return this.useSelectionCountry;
        }

        public final void setUseSelectionCountry(boolean useSelectionCountry) {
            this.useSelectionCountry = useSelectionCountry;
        }

        public final boolean isUseSelectionDevice() {
            return this.useSelectionDevice;
        }

        public final void setUseSelectionDevice(boolean useSelectionDevice) {
            this.useSelectionDevice = useSelectionDevice;
        }

        public final int getAssetProtectEnableS() {
            return this.assetProtectEnableS;
        }

        public final void setAssetProtectEnableS(int assetProtectEnableS) {
            this.assetProtectEnableS = assetProtectEnableS;
        }

        public final int getAssetProtectRuningS() {
            return this.assetProtectRuningS;
        }

        public final void setAssetProtectRuningS(int assetProtectRuningS) {
            this.assetProtectRuningS = assetProtectRuningS;
        }

        public final boolean isAutoRegistration() {
            return this.autoRegistration;
        }

        public final void setAutoRegistration(boolean autoRegistration) {
            this.autoRegistration = autoRegistration;
        }

        public final boolean isNotice() {
            return this.notice;
        }

        public final void setNotice(boolean notice) {
            this.notice = notice;
        }

        public final boolean isOrder() {
            return this.order;
        }

        public final void setOrder(boolean order) {
            this.order = order;
        }

        public final boolean isInvited() {
            return this.invited;
        }

        public final void setInvited(boolean invited) {
            this.invited = invited;
        }

        public final NotificationHandle.Factory getNotificationHolderFactory() {
            return this.notificationHolderFactory;
        }

        public final UserMission.Type[] getMissionTypes() {
            return this.missionTypes;
        }

        public final void setMissionTypes(UserMission.Type[] types) {
            this.missionTypes = types;
        }

        public final UserConfirm.Type[] getConfirmTypes() {
            return this.confirmTypes;
        }

        public final void setConfirmTypes(UserConfirm.Type[] types) {
            this.confirmTypes = types;
        }

        @SuppressWarnings("unchecked")
        public final Function1<Activity, Boolean> getInterceptPredicate() {
            return (Function1<Activity, Boolean>) this.interceptPredicate;
        }

        public final void setInterceptPredicate(Function1<? super Activity, Boolean> predicate) {
            this.interceptPredicate = predicate;
        }

        @SuppressWarnings("unchecked")
        public final Function1<Activity, Boolean> getHandlePredicate() {
            return (Function1<Activity, Boolean>) this.handlePredicate;
        }

        public final void setHandlePredicate(Function1<? super Activity, Boolean> predicate) {
            this.handlePredicate = predicate;
        }

        @Override
        public String toString() {
            return "Configuration(debug=" + this.debug + ", channel=" + this.channel + ", notificationHolderFactory=" + this.notificationHolderFactory + ")";
        }

        @Override
        public int hashCode() {
            // The hash uses the usual 31-multiplier fold. For example, debug=true with a null
            // channel and a null factory gives (1*31 + 0)*31 + 0 = 961.
            int debugHash = this.debug ? 1 : 0;

            int result = debugHash * 31;
            String channelValue = this.channel;
            result = (result + (channelValue != null ? channelValue.hashCode() : 0)) * 31;
            NotificationHandle.Factory factory = this.notificationHolderFactory;
            result += factory != null ? factory.hashCode() : 0;
            return result;
        }

        @Override
        public boolean equals(Object other) {
            // It compares the same three fields as hashCode, using null-safe equality for the two
            // references.
            if (this != other) {
                if (other instanceof Configuration) {
                    Configuration that = (Configuration) other;
                    if (this.debug == that.debug && Intrinsics.areEqual(this.channel, that.channel) && Intrinsics.areEqual(this.notificationHolderFactory, that.notificationHolderFactory)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * getSdkState() derives this value by combining the user's expected state with the engine
     * client's current state.
     */
    public static enum SdkState {
        Disable,
        Opening,
        Established,
        Closing;

        private SdkState() {
        }
    }

    public static final class HttpRequestCallback {
        public Function3<? super Error, ? super String, Object, Void> callback;

        @Keep
        public final void invoke(Error error, String content, Object descriptor) {
            this.callback.invoke(error, content, descriptor);
        }
    }

    /**
     * This is the same kept-method shape as HttpRequestCallback, except that the callback returns
     * Unit and carries an untyped data object.
     */
    public static final class SvrRequestCallback {
        public Function3<? super Error, Object, Object, Unit> callback;

        @Keep
        public final void invoke(Error error,
                                 Object data,
                                 Object descriptor) {
            this.callback.invoke(error, data, descriptor);
        }
    }

    /**
     * Values are handed to the perfHttpBegin function of a registered ExternalLogger.
     */
    public static enum HttpMethod {
        Get,
        Post,
        Put,
        Delete,
        Patch;

        private HttpMethod() {
        }
    }

    public final Context getContext() {
        return this.context;
    }

    public final Agent getAgent() {
        return agent;
    }

    /**
     * It returns the same value as getEngineHandle().
     */
    public final long getNativeHandle() {
        return this.engineHandle;
    }

    public final long getEngineHandle() {
        return this.engineHandle;
    }

    public final AppInfo getAppInfo() {
        return this.appInfo;
    }

    public final Engine requireEngine() {
        if (this.engine == null)
            throw new NullPointerException();
        return this.engine;
    }

    public final User requireUser() {
        if (this.user == null)
            throw new NullPointerException();
        return this.user;
    }

    public final ArrayList<ExternalLogger> getExternalLoggers() {
        return this.externalLoggers;
    }

    public final ArrayList<PaymentBackend> getPaymentBackends() {
        return this.paymentBackends;
    }

    public final ArrayList<AdBackend> getAdBackends() {
        return this.adBackends;
    }

    public final ArrayList<ExternalUser> getExternalUsers() {
        return this.externalUsers;
    }

    public final boolean isActivityIntercepted(Activity activity) {
        // A missing predicate, or one that returns null, counts as not intercepted.
        if (this.activityInterceptor != null) {
            Boolean isIntercepted = this.activityInterceptor.invoke(activity);
            if (isIntercepted != null) {
                return isIntercepted;
            }
        }
        return false;
    }

    public final boolean isActivityHandled(Activity activity) {
        // A missing predicate, or one that returns null, counts as not handled.
        if (this.activityHandler != null) {
            Boolean isHandled = this.activityHandler.invoke(activity);
            if (isHandled != null) {
                return isHandled;
            }
        }
        return false;
    }

    /**
     * It matches an entry only when both the context and the callback object are equal, so the
     * same function registered for a different activity does not count.
     */
    public final boolean hasActivityResultCallback(Context activity, Function3<? super Integer, ? super Integer, ? super Intent, Unit> cb) {
        for (ActivityResultCallbackEntry entry : this.activityResultCallbacks) {
            if (Intrinsics.areEqual(entry.getContext(), activity) && Intrinsics.areEqual(entry.getCallback(), cb)) {
                return true;
            }
        }
        return false;
    }

    public final boolean isPackageInstalled(String packageName) {
        PackageManager pm = this.context.getPackageManager();
        boolean isInstalled = false;
        try {
            // Success of the lookup means installed. NameNotFoundException is swallowed and leaves
            // the result false.
            pm.getApplicationInfo(packageName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return isInstalled;
    }

    /**
     * Handler.post always queues the work, so cb runs on a later pass of the looper even when the
     * caller is already on the main thread.
     */
    public final void runOnMainThread(Function0<Unit> cb) {
        synchronized (this.mainHandler) {
            this.mainHandler.post(new CallbackRunnable(cb));
        }
    }

    /**
     * Each call takes the next counter value as the key. For example, the first call returns 201
     * and the second returns 202. onActivityResult looks the callback up by this code.
     */
    public final int addActivityCallback(Context activity, Function2<? super Integer, ? super Intent, Unit> cb) {
        ++this.requestCodeCounter;
        this.activityCallbacks.put(this.requestCodeCounter, new ActivityCallbackEntry(activity, cb));
        return this.requestCodeCounter;
    }

    public final void addActivityResultCallback(Context activity, Function3<? super Integer, ? super Integer, ? super Intent, Unit> cb) {
        this.activityResultCallbacks.add(new ActivityResultCallbackEntry(activity, cb));
    }

    /**
     * It returns false when the code was never registered or has already fired.
     */
    public final boolean removeActivityCallback(int requestCode) {
        return this.activityCallbacks.remove(requestCode) != null;
    }

    public final void runExternalTest(String config) {
        this.scheduleExternalTest(this.engineHandle, config);
    }

    // -------------
    // Timer
    // -------------

    public final void removeCallbacksSafely(Runnable r) {
        // All access that reschedules work on mainHandler locks the handler object, so a removal
        // and a repost from different threads do not interleave.
        synchronized (mainHandler) {
            mainHandler.removeCallbacks(r);
        }
    }

    public final void postDelayedSafely(Runnable r, long delayMills) {
        synchronized (mainHandler) {
            // Pending posts of r are removed first, so repeated calls restart the delay instead of
            // queuing several runs of r.
            mainHandler.removeCallbacks(r);
            mainHandler.postDelayed(r, delayMills);
        }
    }

    // -------------
    // Engine
    // -------------

    public final void enable() {
        Log.i(TAG, "enable sdk begin");

        // The engine is enabled before the network, and locale and IMSI are pushed only after both
        // are on.
        this.enableEngine(this.engineHandle);

        // enable network
        this.network.enable();

        // update locale setting
        this.updateLocale();

        // update telephony settings
        this.updateImsi(TelephonyHelper.getDefaultDataSimOperator(this.context));
        Log.i(TAG, "enable sdk complete");
    }

    /**
     * This returns the handle that every other native method takes. Parameter order is fixed by
     * the native side.
     */
    public final native long createEngine(
            boolean debug,
            boolean useSelectionAutoMode,
            boolean useSelectionCountry,
            boolean useSelectionDevice,
            boolean restoreUsage,
            boolean autoRegistration,
            boolean notice,
            boolean order,
            boolean invited,
            int[] externalMissionTypes,
            int[] externalConfirmTypes,
            Object assetManager,
            String extraVersion,
            String controlDir,
            String cacheDir,
            String appName,
            String channel,
            String packageName,
            String appVersion,
            String deviceId,
            String osVersion);

    public final native void destoryEngine(long enginePtr);

    public final native boolean enableEngine(long enginePtr);

    public final native long getEngine(long enginePtr);

    public final native long getUser(long enginePtr);

    public final native long[] getEnvs(long enginePtr);

    public final native long getEnvActive(long enginePtr);

    public final native void scheduleExternalTest(long enginePtr, String config);

    /**
     * It is called from both the idle handler and tickRunnable, so it runs on mainHandler's
     * looper, often several times a second.
     */
    public final native void tickEngine(long enginePtr);

    public final native void setImsi(long enginePtr, String value);

    public final native void setMedia(long enginePtr, int type, String id, String desc);

    public final native void setEffectLanguage(long enginePtr, String language);

    public final native void setFirebaseToken(long enginePtr, String value);

    public final native String getSelectLanguage(long enginePtr);

    // -------------
    // End Engine
    // -------------

    public final SdkState getSdkState() {
        // When the user expects the SDK on, only an Established client reports Established, and
        // every other state reports Opening. When the user expects it off, Disable, Error and
        // Unknown report Disable, and anything else reports Closing. For example, a client still
        // Established after the user asked for off yields Closing.
        if (this.requireUser().isExpectEnable()) {
            switch (requireEngine().getEngineClient().getCurrentState()) {
                case Established:
                    return SdkState.Established;
                default:
                    return SdkState.Opening;
            }
        } else {
            switch (requireEngine().getEngineClient().getCurrentState()) {
                case Disable:
                case Error:
                case Unknown:
                    return SdkState.Disable;
                default:
                    return SdkState.Closing;
            }
        }
    }

    public final void updateFirebaseToken(String token) {
        this.setFirebaseToken(this.engineHandle, token);
    }

    public final void updateImsi(String imsi) {
        this.setImsi(this.engineHandle, imsi);
    }

    /**
     * The media kind is sent as its enum ordinal, next to the network id and description strings.
     */
    public final void setMediaInfo(
            Network.MediaInfo mediaInfo) {
        this.setMedia(
                this.engineHandle,
                mediaInfo.getMedia().ordinal(),
                mediaInfo.getNetworkId(),
                mediaInfo.getDesc());
    }


    public final void applyEffectLanguage(String value) {
        this.setEffectLanguage(this.engineHandle, value);
    }

    /**
     * It rewrites the context's shared Resources configuration in place, so the change affects
     * every later lookup through those resources.
     */
    public final void applyLocale(Context ctx) {
        Resources resources = ctx.getResources();
        android.content.res.Configuration conf = resources.getConfiguration();
        conf.locale = this.locale;
        DisplayMetrics metrics = resources.getDisplayMetrics();
        resources.updateConfiguration(conf, metrics);
    }

    /**
     * The engine's selected language wins when it parses. "en_US" splits into two parts and gives
     * Locale("en", "US"), a string with no underscore gives a language-only locale, and three or
     * more parts are logged as a format error. In every fallback case the current system locale is
     * used.
     */
    public final void updateLocale() {
        String selectLanguage = this.getSelectedLanguage();
        Locale newLocale = null;
        if (selectLanguage != null) {
            List<String> languageParts = StringsKt.split(selectLanguage, new String[]{"_"}, false, 0);
            if (languageParts.size() == 2) {
                Log.i(TAG, "upadteLocal: use select language " + languageParts.get(0) + '_' + languageParts.get(1));
                newLocale = new Locale(languageParts.get(0), languageParts.get(1));
            } else if (languageParts.size() == 1) {
                Log.i(TAG, "upadteLocal: use select language " + languageParts.get(0));
                newLocale = new Locale(languageParts.get(0));
            } else {
                Log.i(TAG, "upadteLocal: language " + selectLanguage + " format error");
            }
        }

        if (newLocale == null) {
            Resources resources = this.context.getResources();

            android.content.res.Configuration conf = resources.getConfiguration();

            newLocale = conf.locale;
            // A null system locale aborts with a NullPointerException instead of pushing an
            // unusable value to the engine.
            if (newLocale == null)
                throw new NullPointerException();

            Log.i(TAG, "upadteLocal: use default langauge " + newLocale.getLanguage() + '_' + newLocale.getCountry());
        }

        this.locale = newLocale;

        // The engine always receives language and country joined by an underscore, whichever
        // branch chose the locale.
        this.applyEffectLanguage(this.locale.getLanguage() + "_" + this.locale.getCountry());

        // The system resources are rewritten only below Android N. On newer versions only the
        // engine is told the language.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Log.i(TAG, "upadteLocal: change system local");

            this.applyLocale(this.context);
        }
    }

    public final String getSelectedLanguage() {
        return this.getSelectLanguage(this.engineHandle);
    }

    // -------------
    // Monitor
    // -------------

    public final Monitor createMonitor(Function1<? super Event, Unit> cb) {
        // The Monitor is tied to the current engine handle and delivers events to cb.
        return new Monitor(this.engineHandle, cb);
    }

    // -------------
    // NotificationHolder
    // -------------

    public final NotificationHandle createNotificationHandle() {
        return this.notificationHolder.create();
    }

    public final Ad newAd(Context context,
                          String place,
                          Ad.ViewType viewType) {
        // A zero pointer means the engine created no ad for this place and view type. The caller
        // then gets null instead of an Ad.
        long adPtr = this.createAd(this.engineHandle, place, viewType.ordinal());
        return adPtr == 0L ? null : new Ad(engineHandle, adPtr, context);
    }

    public final native long createAd(long enginePtr,
                                      String position,
                                      int type);

    /**
     * Nothing is registered here: the new TestType only receives this Sdk and the two functions.
     */
    public final TestType createTestType(
            String name,
            Function1<? super JSONObject, ?> createCase,
            Function2<? super TestCase, Object, Unit> execCase) {
        return new TestType(this, name, createCase, execCase);
    }

    /**
     * Each call appends a new logger, even if one with the same name already exists. The list is
     * emptied only by destroy().
     */
    public final ExternalLogger registerExternalLogger(
            String name,
            Function2<? super String, ? super JSONObject, Unit> sendEvent,
            Function1<? super String, Unit> setUserId,
            Function2<? super String, ? super String, Unit> setUserProperty,
            Function2<? super String, ? super HttpMethod, ?> perfHttpBegin,
            Function3<Object, ? super Error, ? super Integer, Unit> perfHttpCommit,
            Function2<? super String, ? super JSONObject, ?> perfTraceBegin,
            Function2<Object, ? super JSONObject, Unit> perfTraceCommit) {
        ExternalLogger logger = new ExternalLogger(
                this,
                name,
                sendEvent,
                setUserId,
                setUserProperty,
                perfHttpBegin,
                perfHttpCommit,
                perfTraceBegin,
                perfTraceCommit);

        this.externalLoggers.add(logger);
        return logger;
    }

    /**
     * This is appended like the other backends, with no check for duplicate names, and kept until
     * destroy().
     */
    public final PaymentBackend registerPaymentBackend(
            String name,
            String[] argNames,
            Function1<? super PaymentRequest, Unit> paymentStart,
            Function1<? super PaymentRequest, Unit> paymentCancel,
            String opid,
            Function1<? super String, Unit> resultCallback) {
        PaymentBackend backend = new PaymentBackend(
                this,
                name,
                argNames,
                paymentStart,
                paymentCancel,
                opid,
                resultCallback);
        this.paymentBackends.add(backend);
        return backend;
    }

    /**
     * Each supported-type string and the three functions are handed to the new AdBackend, which is
     * then appended to adBackends.
     */
    public final AdBackend registerAdBackend(
            String name,
            String[] supportTypes,
            Function1<? super JSONObject, Unit> backendInit,
            Function0<Unit> backendLoad,
            Function1<? super AdRequest, ? extends AdResource> adLoad
    ) {
        AdBackend backend = new AdBackend(
                this,
                name,
                supportTypes,
                backendInit,
                backendLoad,
                adLoad);
        this.adBackends.add(backend);

        return backend;
    }

    // -------------
    // Plugin
    // -------------

    public final void addPlugin(SdkComponent plugin) {
        // Plugins receive destory() from destroy() in the order they were added.
        this.plugins.add(plugin);
    }

    /**
     * It returns the first plugin whose tag equals name, or null when none matches.
     */
    public final SdkComponent findPlugin(String name) {
        for (SdkComponent plugin : this.plugins) {
            if (Intrinsics.areEqual(plugin.getTag(), name)) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * Each external user is appended and kept until destroy() clears the list.
     */
    public final ExternalUser registerExternalUser(String source,
                                                   Function1<? super ExternalLoginCtx, Unit> login,
                                                   Function0<Unit> logout) {
        ExternalUser externalUser = new ExternalUser(this, source, login, logout);
        this.externalUsers.add(externalUser);

        return externalUser;
    }

    public final void destroy() {
        Log.i(TAG, "destory");

        // Plugins are told to shut down before the lists and wrappers they might use are cleared.
        for (SdkComponent component : this.plugins)
            component.destory();
        this.plugins.clear();

        this.externalLoggers.clear();
        this.paymentBackends.clear();
        this.externalUsers.clear();
        this.adBackends.clear();

        this.user = null;
        this.engine = null;
        this.envs = null;

        this.network.destory();

        // The idle handler and tick runnable are removed before the native engine is released, so
        // the ticking callbacks are no longer registered when destoryEngine runs.
        Looper looper = this.mainHandler.getLooper();

        looper.getQueue().removeIdleHandler(this.idleHandler);
        this.mainHandler.removeCallbacks(this.tickRunnable);

        if (this.agent != null) {
            this.agent.shutdown();
        }

        this.agent = null;
        this.destoryEngine(this.engineHandle);

        // The static field is cleared only if it still points here, so destroying an older
        // instance that was replaced does not erase the newer one.
        if (instance == this) {
            instance = null;
        }
    }

    public final Env findEnv(String envName) {
        if (this.envs == null)
            throw new NullPointerException();
        // It does a linear search by the name each Env reports and returns null when nothing
        // matches.
        for (Env env : this.envs) {
            if (Intrinsics.areEqual(env.readName(), envName)) {
                return env;
            }
        }
        return null;
    }

    public final Env getActiveEnv() {
        // The engine reports its active env as a pointer, which is matched against the pointers
        // the envs were built with. It returns null if that pointer is not among them.
        long envPtr = this.getEnvActive(this.engineHandle);

        if (this.envs == null)
            throw new NullPointerException();
        for (Env env : this.envs) {
            if (env.getEnvPtr() == envPtr) {
                return env;
            }
        }
        return null;
    }


    /**
     * Matching entries are copied out first, because removing from activityCallbacks while
     * iterating it would throw ConcurrentModificationException. Every entry for this context fires
     * once, whatever its request code, and is removed before its callback runs, so a callback that
     * registers a new entry does not have that entry consumed.
     */
    public final void dispatchActivityCallbacks(Context activity, int result, Intent data) {
        Map<Integer, ActivityCallbackEntry> callbacks = new LinkedHashMap<>();
        for (Map.Entry<Integer, ActivityCallbackEntry> callback : activityCallbacks.entrySet()) {
            if (Intrinsics.areEqual(callback.getValue().getContext(), activity)) {
                callbacks.put(callback.getKey(), callback.getValue());
            }
        }

        for (Map.Entry<Integer, ActivityCallbackEntry> callback : callbacks.entrySet()) {
            ActivityCallbackEntry entry = callback.getValue();
            this.activityCallbacks.remove(callback.getKey());
            entry.getCallback().invoke(result, data);
        }
    }

    /**
     * Broadcast callbacks for the context run first. After that, only the one-shot callback
     * registered under request is consumed. It returns true only when that callback exists and
     * belongs to the same context. A context mismatch leaves the entry in place for the right
     * activity.
     */
    public final boolean onActivityResult(Context activity, int request, int result, Intent data) {
        // A copy is walked, so a callback may register another one while this runs.
        for (ActivityResultCallbackEntry entry : new ArrayList<>(this.activityResultCallbacks)) {
            if (Intrinsics.areEqual(entry.getContext(), activity)) {
                entry.getCallback().invoke(request, result, data);
            }
        }

        ActivityCallbackEntry callback = this.activityCallbacks.get(request);
        if (callback == null) {
            return false;
        }

        if (!Intrinsics.areEqual(callback.getContext(), activity)) {
            return false;
        }

        this.activityCallbacks.remove(request);
        callback.getCallback().invoke(result, data);
        return true;
    }

    /**
     * The context and function are stored for one request code in activityCallbacks.
     */
    public static final class ActivityCallbackEntry {
        public final Context context;
        public final Function2<Integer, Intent, Unit> callback;

        public final Function2<Integer, Intent, Unit> getCallback() {
            return this.callback;
        }

        @SuppressWarnings("unchecked")
        public ActivityCallbackEntry(Context activity,
                                     Function2<? super Integer, ? super Intent, Unit> cb) {
            this.context = activity;
            this.callback = (Function2<Integer, Intent, Unit>) cb;
        }

        public final Context getContext() {
            return this.context;
        }
    }

    /**
     * The context and a three-argument listener are stored and kept for every result delivered to
     * that context.
     */
    public static final class ActivityResultCallbackEntry {
        public final Context context;
        public final Function3<Integer, Integer, Intent, Unit> callback;

        public final Function3<Integer, Integer, Intent, Unit> getCallback() {
            return this.callback;
        }

        @SuppressWarnings("unchecked")
        public ActivityResultCallbackEntry(Context activity,
                                           Function3<? super Integer, ? super Integer, ? super Intent, Unit> cb) {
            this.context = activity;
            this.callback = (Function3<Integer, Integer, Intent, Unit>) cb;
        }

        public final Context getContext() {
            return this.context;
        }
    }

    public static final class Companion {
        /**
         * It throws when no instance has been created yet or when the current one has been
         * destroyed.
         */
        public final Sdk requireInstance() {
            Sdk sdk = getInstance();
            if (sdk == null) {
                throw new NullPointerException();
            }
            return sdk;
        }

        public final Sdk getInstanceOrNull() {
            return getInstance();
        }

        /**
         * An empty map gives null instead of "{}". Otherwise the map is serialized through
         * JSONObject, so {"a": 1} becomes the string {"a":1}. A JSONException also yields null.
         */
        public final String toJsonString(Map<String, ? extends Object> args) {
            if (args.isEmpty()) {
                return null;
            }

            try {
                // JSONException is checked; this keeps the catch clause legal
                if (false) {
                    throw (JSONException) null;
                }
                return new JSONObject(args).toString();
            } catch (JSONException ex) {
                return null;
            }
        }

        public Companion() {
        }

    }

    // static fields
    public static final Companion Companion;
    public static final String TAG;

    /**
     * Set by the Sdk constructor and cleared only by destroy() of that same instance.
     */
    public static Sdk instance;

    static {
        TAG = "Sdk";
        Companion = new Companion();
    }

    public static final Sdk getInstance() {
        return Sdk.instance;
    }
}
