// Stand-in for the native engine's JNI side: Robolectric shadows of the native methods of the
// cc.evrofen.sdk wrappers (listed in robolectric.properties), all sharing one EngineState.
package engine;

import cc.evrofen.sdk.Ad;
import cc.evrofen.sdk.AdBackend;
import cc.evrofen.sdk.AdResource;
import cc.evrofen.sdk.Agent;
import cc.evrofen.sdk.AppInfo;
import cc.evrofen.sdk.DnsRetriever;
import cc.evrofen.sdk.EngineClient;
import cc.evrofen.sdk.Env;
import cc.evrofen.sdk.Error;
import cc.evrofen.sdk.ExternalLogger;
import cc.evrofen.sdk.ExternalLoginCtx;
import cc.evrofen.sdk.ExternalUser;
import cc.evrofen.sdk.Monitor;
import cc.evrofen.sdk.PaymentBackend;
import cc.evrofen.sdk.Price;
import cc.evrofen.sdk.ProductInfo;
import cc.evrofen.sdk.Sdk;
import cc.evrofen.sdk.TestType;
import cc.evrofen.sdk.UserOrder;
import cc.evrofen.sdk.flutter.core.NotImplemented;
import cc.evrofen.sdk.flutter.core.SfoxCorePlugin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

public final class EngineShadows {
    private static EngineState e() {
        return EngineState.get();
    }

    @Implements(value = Sdk.class, isInAndroidSdk = false)
    public static class ShadowSdk {
        /** Each test is a new process: the engine and the statics that point into it start empty. */
        @Resetter
        public static void reset() throws ReflectiveOperationException {
            EngineState.reset();
            Sdk.instance = null;
            Agent.instance = null;
            for (String name : new String[]{"instance", "activity", "enterReason", "enterUri", "enterArgs", "sdk",
                    "flutterSdkPtr"}) {
                java.lang.reflect.Field field = SfoxCorePlugin.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, name.equals("flutterSdkPtr") ? (Object) 0L : null);
            }
        }

        @Implementation
        protected long createEngine(boolean debug, boolean useSelectionAutoMode, boolean useSelectionCountry, boolean useSelectionDevice,
                                    boolean restoreUsage, boolean autoRegistration, boolean notice, boolean order,
                                    boolean invited, int[] externalMissionTypes, int[] externalConfirmTypes,
                                    Object assetManager, String extraVersion, String controlDir, String cacheDir,
                                    String appName, String channel, String packageName, String appVersion,
                                    String deviceId, String osVersion) {
            EngineState e = e();
            e.settings.put("debug", debug);
            e.settings.put("channel", channel);
            e.settings.put("deviceId", deviceId);
            e.settings.put("appVersion", appVersion);
            e.settings.put("useSelectionAutoMode", useSelectionAutoMode);
            e.appName = appName;
            e.packageName = packageName;
            e.sdkHandle = e.put(e);
            return e.sdkHandle;
        }

        @Implementation
        protected void destoryEngine(long enginePtr) {
            e().destroyed = true;
        }

        @Implementation
        protected boolean enableEngine(long enginePtr) {
            EngineState e = e();
            e.enabled = true;
            e.log("engine_enable", new JSONObject());
            return true;
        }

        @Implementation
        protected long getEngine(long enginePtr) {
            return enginePtr;
        }

        @Implementation
        protected long getUser(long enginePtr) {
            return enginePtr;
        }

        @Implementation
        protected long[] getEnvs(long enginePtr) {
            EngineState e = e();
            long[] out = new long[e.envs.size()];
            for (int i = 0; i < out.length; ++i) out[i] = e.envs.get(i).handle;
            return out;
        }

        @Implementation
        protected long getEnvActive(long enginePtr) {
            return e().activeEnv == null ? 0L : e().activeEnv.handle;
        }

        @Implementation
        protected void scheduleExternalTest(long enginePtr, String config) {
            e().scheduleTest(config);
        }

        @Implementation
        protected void tickEngine(long enginePtr) {
            if (!e().destroyed) e().tick();
        }

        @Implementation
        protected void setImsi(long enginePtr, String value) {
            e().imsi = value;
        }

        @Implementation
        protected void setMedia(long enginePtr, int type, String id, String desc) {
            e().setMedia(type, id, desc);
        }

        @Implementation
        protected void setEffectLanguage(long enginePtr, String language) {
            e().effectLanguage = language;
        }

        @Implementation
        protected void setFirebaseToken(long enginePtr, String value) {
            e().settings.put("firebaseToken", value);
        }

        @Implementation
        protected String getSelectLanguage(long enginePtr) {
            return e().selectLanguage;
        }

        @Implementation
        protected long createAd(long enginePtr, String position, int type) {
            return e().createAd(position, type);
        }
    }

    @Implements(value = Agent.class, isInAndroidSdk = false)
    public static class ShadowAgent {
        @RealObject
        Agent real;

        @Implementation
        protected long createAgent(boolean tcp, String controlPath, String cacheDir, String nameServer, String appName,
                                   String appChanel, String appPkg, String appVersion, String deviceId,
                                   String deviceVersion, boolean isDebug, int retryCountPerEndpoint,
                                   int endpointCount, Object assets) {
            e().agent = real;
            e().settings.put("nameServer", nameServer);
            return e().put(real);
        }

        /** The engine's job thread wakes up and runs the queued jobs. */
        @Implementation
        protected void tickJobs(long nativeAgent) {
            e().main.post(real::runJobs);
        }

        @Implementation
        protected void setDeviceEnableComplete(long nativeAgent, int tunHandle, int mtu, String ip4AddressStr,
                                               String ip4MaskStr, String ip6AddressStr, String ip4DnsStr,
                                               String ip6DnsStr) {
            EngineState e = e();
            e.device.clear();
            if (tunHandle == -1) {
                e.setClientState(EngineClient.State.Error, EngineClient.StateChangeReason.User,
                        EngineClient.DisableReason.None, EngineClient.Error.OpenDeviceFail);
                return;
            }
            e.device.put("fd", tunHandle);
            e.device.put("mtu", mtu);
            e.device.put("ip4", ip4AddressStr);
            e.device.put("mask", ip4MaskStr);
            e.device.put("ip6", ip6AddressStr);
            e.device.put("dns4", ip4DnsStr);
            e.device.put("dns6", ip6DnsStr);
            e.setClientState(EngineClient.State.Established, EngineClient.StateChangeReason.User,
                    EngineClient.DisableReason.None, EngineClient.Error.None);
        }

        @Implementation
        protected void setDeviceDisableComplete(long nativeAgent) {
            e().device.clear();
            e().setClientState(EngineClient.State.Disable, EngineClient.StateChangeReason.User,
                    EngineClient.DisableReason.User, EngineClient.Error.None);
        }

        @Implementation
        protected void cancelAgent(long nativeAgent) {
            e().settings.put("agentCanceled", true);
        }

        @Implementation
        protected void destoryAgent(long nativeAgent) {
            e().agent = null;
            e().drop(nativeAgent);
        }

        @Implementation
        protected void setMedia(long nativeAgent, int media, String mediaInfo, String desc) {
            e().device.put("media", media);
            e().device.put("mediaDesc", desc);
        }
    }

    @Implements(value = cc.evrofen.sdk.Engine.class, isInAndroidSdk = false)
    public static class ShadowEngine {
        @Implementation
        protected long getClient(long self, long sharePtr) {
            return self;
        }

        @Implementation
        protected long getShare(long self, long sharePtr) {
            return sharePtr;
        }
    }

    @Implements(value = EngineClient.class, isInAndroidSdk = false)
    public static class ShadowEngineClient {
        @Implementation
        protected int getState(long engine, long client) {
            return e().clientState.ordinal();
        }
    }

    @Implements(value = Env.class, isInAndroidSdk = false)
    public static class ShadowEnv {
        @Implementation
        protected String getName(long sdkPtr, long envPtr) {
            return e().env(envPtr).name;
        }

        @Implementation
        protected ProductInfo[] getProductInfos(long sdkPtr, long envPtr) {
            return e().env(envPtr).productInfos();
        }

        @Implementation
        protected void setAdConfig(long sdkPtr, long envPtr, String json) {
            EngineState.EnvData env = e().env(envPtr);
            try {
                env.ads = new JSONObject(json);
            } catch (Exception ex) {
                return;
            }
            e().applyAdConfig(env);
        }

        @Implementation
        protected void setExternalUserTags(long sdkPtr, long envPtr, String json) {
            e().env(envPtr).externalUserTags = json;
        }

        @Implementation
        protected void updateProductBackendPrice(long sdkPtr, long envPtr, String id, String backend, Price price) {
            EngineState.EnvData env = e().env(envPtr);
            if (price == null) env.backendPrices.remove(id + "/" + backend);
            else env.backendPrices.put(id + "/" + backend, price);
        }

        @Implementation
        protected void updateSourceExternal(long sdkPtr, long envPtr, String sourceName, String external) {
            e().env(envPtr).sourceExternal.put(sourceName, external);
        }
    }

    @Implements(value = Monitor.class, isInAndroidSdk = false)
    public static class ShadowMonitor {
        @Implementation
        protected long create(long sdkPtr, Monitor.Callback cb) {
            EngineState.MonitorData data = new EngineState.MonitorData(cb);
            long handle = e().put(data);
            e().monitors.put(handle, data);
            return handle;
        }

        @Implementation
        protected int subscrib(long sdkPtr, long nativePtr, int typ) {
            EngineState.MonitorData data = e().monitors.get(nativePtr);
            if (data == null) return -1;
            data.types.add(cc.evrofen.sdk.Event.Type.values()[typ]);
            return 0;
        }

        @Implementation
        protected void destory(long sdkPtr, long nativePtr) {
            e().monitors.remove(nativePtr);
            e().drop(nativePtr);
        }
    }

    @Implements(value = cc.evrofen.sdk.Operation.class, isInAndroidSdk = false)
    public static class ShadowOperation {
        @Implementation
        protected void setTimeout(long sdkPtr, long timeoutHandle, int millis) {
        }
    }

    @Implements(value = Ad.class, isInAndroidSdk = false)
    public static class ShadowAd {
        @RealObject
        Ad real;

        private static EngineState.AdData ad(long ptr) {
            return e().at(ptr);
        }

        @Implementation
        protected double getShowProgress(long engine, long ad) {
            return ad(ad).showProgress;
        }

        @Implementation
        protected AdResource getResource(long engine, long ad) {
            return ad(ad).resource;
        }

        @Implementation
        protected Ad.ViewType getViewType(long engine, long ad) {
            return ad(ad).viewType;
        }

        @Implementation
        protected Error getError(long engine, long ad) {
            return ad(ad).error;
        }

        @Implementation
        protected Ad.State getState(long engine, long ad) {
            return ad(ad).state;
        }

        @Implementation
        protected void setOnLoaded(long engine, long ad, Ad.Callback cb) {
            ad(ad).onLoaded = cb;
        }

        @Implementation
        protected void setOnComplete(long engine, long ad, Ad.Callback cb) {
            ad(ad).onComplete = cb;
        }

        /** The first wrapper that gives the ad its context is the one its back end loads for. */
        @Implementation
        protected void setContext(long engine, long ad) {
            EngineState.AdData data = ad(ad);
            if (data == null || data.ad != null) return;
            data.ad = real;
            e().requestAd(data);
        }

        @Implementation
        protected void cancel(long engine, long ad, String reason) {
            EngineState.AdData data = ad(ad);
            if (data.resource != null) data.resource.destory();
            data.resource = null;
            e().completeAd(data, Ad.State.Error, new Error(Error.LocalError.Cancel, reason));
        }

        @Implementation
        protected void show(long engine, long ad) {
            // The back end's resource shows itself once loaded; the engine has nothing to add.
        }

        @Implementation
        protected void destory(long engine, long ad) {
            EngineState.AdData data = ad(ad);
            if (data.resource != null) data.resource.destory();
            data.resource = null;
            data.onLoaded = null;
            data.onComplete = null;
            data.destroyed = true;
            e().drop(ad);
        }
    }

    @Implements(value = cc.evrofen.sdk.AdRequest.class, isInAndroidSdk = false)
    public static class ShadowAdRequest {
        private static EngineState.AdData ad(long ptr) {
            return e().at(ptr);
        }

        @Implementation
        protected void setClicked(long engine, long ad, int idx) {
            if (ad(ad) != null) ad(ad).clicks++;
        }

        @Implementation
        protected void setCompleted(long engine, long ad, int idx) {
            if (ad(ad) != null) e().completeAd(ad(ad), Ad.State.Success, null);
        }

        @Implementation
        protected void setError(long engine, long ad, int idx, Error err) {
            if (ad(ad) != null) e().completeAd(ad(ad), Ad.State.Error, err);
        }

        @Implementation
        protected void setLoadSuccess(long engine, long ad, int idx) {
            EngineState.AdData data = ad(ad);
            if (data == null || data.state != Ad.State.Loading) return;
            data.state = Ad.State.Showing;
            if (data.onLoaded != null) data.onLoaded.invoke();
        }

        @Implementation
        protected void setShowProgress(long engine, long ad, int idx, double progress) {
            if (ad(ad) != null) ad(ad).showProgress = progress;
        }
    }

    @Implements(value = AdBackend.class, isInAndroidSdk = false)
    public static class ShadowAdBackend {
        @RealObject
        AdBackend real;

        @Implementation
        protected long create(long sdk, String adName, String[] supportTypes) {
            e().adBackends.put(adName, real);
            e().initAdBackend(adName);
            return e().put(real);
        }

        @Implementation
        protected void destory(long sdk, long nativeHandle) {
            e().adBackends.values().remove(real);
            e().drop(nativeHandle);
        }

        @Implementation
        protected void setLoadSuccess(long sdk, long nativeHandle) {
            e().setAdBackendReady(real.adName);
        }
    }

    @Implements(value = AppInfo.class, isInAndroidSdk = false)
    public static class ShadowAppInfo {
        @Implementation
        protected String getPackage(long nativeHandle) {
            return e().packageName;
        }

        @Implementation
        protected String getName(long nativeHandle) {
            return e().appName;
        }
    }

    @Implements(value = DnsRetriever.class, isInAndroidSdk = false)
    public static class ShadowDnsRetriever {
        @RealObject
        DnsRetriever real;

        @Implementation
        protected void install() {
            e().dnsRetriever = real;
        }
    }

    @Implements(value = ExternalLogger.class, isInAndroidSdk = false)
    public static class ShadowExternalLogger {
        @RealObject
        ExternalLogger real;

        @Implementation
        protected long createLogger(long sdkPtr, String name) {
            e().loggers.add(real);
            return e().put(real);
        }

        @Implementation
        protected void destoryLogger(long sdkPtr, long loggerPtr) {
            e().loggers.remove(real);
            e().drop(loggerPtr);
        }
    }

    @Implements(value = ExternalUser.class, isInAndroidSdk = false)
    public static class ShadowExternalUser {
        @RealObject
        ExternalUser real;

        @Implementation
        protected long create(long sdkHandle, String source) {
            e().externalUsers.put(source, real);
            return e().put(real);
        }

        @Implementation
        protected void setLoginSuccess(long sdkHandle, long ptr, String username, String nickname,
                                       String[] matchKeys, String[] matchValues) {
            e().externalLoginDone(real, username, null);
        }

        @Implementation
        protected void setLoginError(long sdkHandle, long ptr, Throwable error) {
            e().externalLoginDone(real, null, error instanceof Error ? (Error) error
                    : new Error(Error.ExternalUserLoginError.Internal, String.valueOf(error)));
        }

        @Implementation
        protected void setLogoutComplete(long sdkHandle, long ptr) {
            e().settings.put("logout." + real.getSource(), true);
        }

        @Implementation
        protected void destory(long sdkHandle, long ptr) {
            e().externalUsers.values().remove(real);
            e().drop(ptr);
        }
    }

    @Implements(value = cc.evrofen.sdk.Network.class, isInAndroidSdk = false)
    public static class ShadowNetwork {
        @Implementation
        protected boolean getEstablished(long handle) {
            return e().clientState == EngineClient.State.Established;
        }

        @Implementation
        protected int getIpStack(long handle) {
            return cc.evrofen.sdk.Network.IpStack.V4.ordinal();
        }

        @Implementation
        protected int getMedia(long handle) {
            return e().media;
        }

        @Implementation
        protected String getMediaDesc(long handle) {
            return e().mediaDesc;
        }
    }

    @Implements(value = PaymentBackend.class, isInAndroidSdk = false)
    public static class ShadowPaymentBackend {
        @RealObject
        PaymentBackend real;

        @Implementation
        protected long create(long sdkPtr, String name, String[] argNames, String extra) {
            e().paymentBackends.put(name, real);
            return e().put(real);
        }

        @Implementation
        protected void setError(long sdkPtr, long ptr, Error err) {
            e().paymentBackendErrors.put(real.name, err);
        }

        @Implementation
        protected void destory(long sdkPtr, long ptr) {
            e().paymentBackends.values().remove(real);
            e().drop(ptr);
        }
    }

    @Implements(value = cc.evrofen.sdk.User.class, isInAndroidSdk = false)
    public static class ShadowUser {
        @Implementation
        protected boolean getExpectEnable(long sdkPtr, long userPtr) {
            return e().expectEnable;
        }

        @Implementation
        protected void updateExpectEnable(long sdkPtr, long userPtr, boolean expectEnable) {
            e().setExpectEnable(expectEnable);
        }

        @Implementation
        protected String getId(long sdkPtr, long userPtr) {
            return e().userId;
        }

        @Implementation
        protected String getSelectionCountry(long sdkPtr, long userPtr) {
            return e().country;
        }

        @Implementation
        protected long externalLogin(long sdkPtr, long userPtr, String source, boolean forceGaint, boolean bind,
                                     ExternalLoginCtx ctx) {
            return e().externalLogin(source, ctx);
        }

        @Implementation
        protected long createPaymentProgress(long sdkPtr, long userPtr) {
            return e().createProgress();
        }

        @Implementation
        protected long findPaymentProgress(long sdkPtr, long userPtr, int localId) {
            EngineState.ProgressData data = e().progress(localId);
            return data == null ? 0L : data.handle;
        }
    }

    @Implements(value = cc.evrofen.sdk.PaymentProgress.class, isInAndroidSdk = false)
    public static class ShadowPaymentProgress {
        private static EngineState.ProgressData p(long ptr) {
            return e().at(ptr);
        }

        @Implementation
        protected int getLocalId(long sdkPtr, long ptr) {
            return p(ptr).localId;
        }

        @Implementation
        protected UserOrder.ProductInfo getProduct(long sdkPtr, long ptr) {
            return e().orderProduct(p(ptr));
        }

        @Implementation
        protected String getChannelArg(long sdkPtr, long ptr, String name) {
            return e().channelArg(p(ptr), name);
        }

        @Implementation
        protected Price getPrice(long sdkPtr, long ptr) {
            return p(ptr).price;
        }

        @Implementation
        protected void setPrice(long sdkPtr, long ptr, Price price) {
            p(ptr).price = price;
        }

        @Implementation
        protected Object getActivity(long sdkPtr, long ptr) {
            return p(ptr).activity;
        }

        @Implementation
        protected String getUser(long sdkPtr, long ptr) {
            return e().userId;
        }

        @Implementation
        protected int getLoginType(long sdkPtr, long ptr) {
            return e().loginType.ordinal();
        }

        @Implementation
        protected long start(long sdkPtr, long ptr, boolean needWait, Object activity) {
            return e().startPayment(p(ptr), needWait, activity);
        }
    }

    @Implements(value = cc.evrofen.sdk.PaymentRequest.class, isInAndroidSdk = false)
    public static class ShadowPaymentRequest {
        @Implementation
        protected long getProgressPtr(long sdkPtr, long ptr) {
            return e().<EngineState.ProgressData>at(ptr).handle;
        }

        @Implementation
        protected void success(long sdkPtr, long ptr, String[] keys, String[] values) {
            EngineState.ProgressData data = e().at(ptr);
            if (data == null || data.requestHandle != ptr) return;
            Map<String, String> result = new LinkedHashMap<>();
            for (int i = 0; i < keys.length; ++i) result.put(keys[i], values[i]);
            e().drop(ptr);
            e().paymentDone(data, result, null);
        }

        @Implementation
        protected void error(long sdkPtr, long ptr, Error err) {
            EngineState.ProgressData data = e().at(ptr);
            if (data == null || data.requestHandle != ptr) return;
            e().drop(ptr);
            e().paymentDone(data, null, err);
        }
    }

    @Implements(value = TestType.class, isInAndroidSdk = false)
    public static class ShadowTestType {
        @RealObject
        TestType real;

        @Implementation
        protected long create(long sdkPtr, String name) {
            e().testTypes.put(name, real);
            return e().put(real);
        }

        @Implementation
        protected void destory(long sdkPtr, long ptr) {
            e().testTypes.values().remove(real);
            e().drop(ptr);
        }
    }

    @Implements(value = cc.evrofen.sdk.TestCase.class, isInAndroidSdk = false)
    public static class ShadowTestCase {
        @Implementation
        protected void setSuccess(long sdkPtr, long ptr, String result) {
            JSONObject record = e().at(ptr);
            try {
                record.put("result", new JSONObject(result));
            } catch (Exception ignored) {
            }
            e().testResults.add(record);
            e().drop(ptr);
        }
    }

    @Implements(value = SfoxCorePlugin.class, isInAndroidSdk = false)
    public static class ShadowSfoxCorePlugin {
        @RealObject
        SfoxCorePlugin real;

        @Implementation
        protected long createFlutterSdk(long sdkPtr) {
            e().flutterPlugin = real;
            return e().put(real);
        }

        @Implementation
        protected void destoryFlutterSdk(long ptr) {
            if (e().flutterPlugin == real) e().flutterPlugin = null;
            e().drop(ptr);
        }

        /** The engine's answers to the Flutter side: maps of the stored values. */
        @Implementation
        protected Object dispatchMethod(long sdkPtr, long flutterPtr, String method, Object args) {
            EngineState e = e();
            Map<?, ?> map = args instanceof Map ? (Map<?, ?>) args : new HashMap<>();
            switch (method) {
                case "sdk-initialize": {
                    Map<String, Object> out = new HashMap<>();
                    out.put("user-id", e.userId);
                    out.put("env", e.activeEnv == null ? null : e.activeEnv.name);
                    out.put("country", e.country);
                    out.put("client-state", e.clientState.name());
                    return out;
                }
                case "ad-convert": {
                    long ptr = ((Number) map.get("ptr")).longValue();
                    EngineState.AdData data = e.at(ptr);
                    Map<String, Object> out = new HashMap<>();
                    out.put("ptr", ptr);
                    out.put("place", data.place);
                    out.put("view-type", data.viewType.name());
                    out.put("state", data.state.name());
                    return out;
                }
                case "op-convert": {
                    long ptr = ((Number) map.get("ptr")).longValue();
                    EngineState.OpData op = e.at(ptr);
                    Map<String, Object> out = new HashMap<>();
                    out.put("ptr", ptr);
                    out.put("state", op.state);
                    out.put("error", op.error == null ? null : op.error.toString());
                    return out;
                }
                case "payment-progress-select":
                case "payment-progress-cancel":
                case "payment-progress-convert": {
                    Object id = map.get("local-id");
                    EngineState.ProgressData data = id instanceof Number ? e.progress(((Number) id).intValue()) : null;
                    if (data == null) return new Error(Error.LocalError.Internal, "no payment-progress " + id);
                    if (method.equals("payment-progress-select")
                            && !e.select(data, String.valueOf(map.get("product")), String.valueOf(map.get("payment")))) {
                        return new Error(Error.PaymentError.NoProduct, String.valueOf(map.get("product")));
                    }
                    if (method.equals("payment-progress-cancel")) e.cancelPayment(data);
                    Map<String, Object> out = new HashMap<>();
                    out.put("local-id", data.localId);
                    out.put("product", data.product == null ? null : data.product.optString("id"));
                    out.put("payment", data.payment);
                    out.put("price", data.price == null ? null : data.price.toString());
                    out.put("order-state", data.orderState.name());
                    out.put("result", data.result);
                    out.put("error", data.error == null ? null : data.error.toString());
                    return out;
                }
                default:
                    return new NotImplemented();
            }
        }
    }
}
