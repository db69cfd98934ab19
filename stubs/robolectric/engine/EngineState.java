// Stand-in for the app's native engine (libsfox_sdk_android*), which cannot be had here: the state
// that the Robolectric shadows of the cc.evrofen.sdk natives share. It does the engine's plain part
// only: handles, stored values, events to subscribed monitors on tickEngine, and the calls back
// that the Java side waits for. Seeded from seed.json beside it.
package engine;

import android.os.Handler;
import android.os.Looper;

import cc.evrofen.sdk.Ad;
import cc.evrofen.sdk.AdBackend;
import cc.evrofen.sdk.AdRequest;
import cc.evrofen.sdk.AdResource;
import cc.evrofen.sdk.Agent;
import cc.evrofen.sdk.DnsRetriever;
import cc.evrofen.sdk.EngineClient;
import cc.evrofen.sdk.Error;
import cc.evrofen.sdk.Event;
import cc.evrofen.sdk.ExternalLogger;
import cc.evrofen.sdk.ExternalLoginCtx;
import cc.evrofen.sdk.ExternalUser;
import cc.evrofen.sdk.Monitor;
import cc.evrofen.sdk.PaymentBackend;
import cc.evrofen.sdk.PaymentProgress;
import cc.evrofen.sdk.PaymentRequest;
import cc.evrofen.sdk.Period;
import cc.evrofen.sdk.Price;
import cc.evrofen.sdk.ProductInfo;
import cc.evrofen.sdk.Reward;
import cc.evrofen.sdk.TestCase;
import cc.evrofen.sdk.TestType;
import cc.evrofen.sdk.User;
import cc.evrofen.sdk.UserOrder;
import cc.evrofen.sdk.flutter.core.SfoxCorePlugin;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EngineState {
    private static EngineState current;

    /** The engine of this process; created on first use, dropped by reset(). */
    public static synchronized EngineState get() {
        if (current == null) current = new EngineState();
        return current;
    }

    public static synchronized void reset() {
        current = null;
    }

    public final Handler main = new Handler(Looper.getMainLooper());
    private long nextHandle = 1;
    private final Map<Long, Object> handles = new HashMap<>();

    public final JSONObject seed;
    public boolean enabled;
    public boolean destroyed;
    public final Map<String, Object> settings = new LinkedHashMap<>();
    public DnsRetriever dnsRetriever;
    public String[] dns = new String[0];
    public Agent agent;
    public final Map<String, Object> device = new LinkedHashMap<>();
    public int media;
    public String mediaId;
    public String mediaDesc;
    public String selectLanguage;
    public String effectLanguage;
    public String imsi;
    public String appName;
    public String packageName;

    public String userId;
    public User.LoginType loginType = User.LoginType.Device;
    public String country;
    public boolean expectEnable;
    public EngineClient.State clientState = EngineClient.State.Disable;

    public final List<EnvData> envs = new ArrayList<>();
    public EnvData activeEnv;

    public final List<Event> pendingEvents = new ArrayList<>();
    public final Map<Long, MonitorData> monitors = new LinkedHashMap<>();
    public final Map<String, AdBackend> adBackends = new LinkedHashMap<>();
    public final Map<String, Boolean> adBackendReady = new HashMap<>();
    public final Map<String, PaymentBackend> paymentBackends = new LinkedHashMap<>();
    public final Map<String, Error> paymentBackendErrors = new HashMap<>();
    public final Map<String, ExternalUser> externalUsers = new LinkedHashMap<>();
    public final List<ExternalLogger> loggers = new ArrayList<>();
    public final Map<String, OpData> pendingLogins = new HashMap<>();
    public final Map<String, TestType> testTypes = new LinkedHashMap<>();
    public final List<JSONObject> testResults = new ArrayList<>();
    public final List<Runnable> scheduled = new ArrayList<>();
    public final List<ProgressData> progresses = new ArrayList<>();
    public SfoxCorePlugin flutterPlugin;
    public long sdkHandle;

    private EngineState() {
        try (InputStream in = EngineState.class.getResourceAsStream("seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONObject user = seed.getJSONObject("user");
            userId = user.getString("id");
            country = user.optString("country", null);
            selectLanguage = seed.isNull("language") ? null : seed.getString("language");
            JSONArray list = seed.getJSONArray("envs");
            for (int i = 0; i < list.length(); ++i) {
                EnvData env = new EnvData(list.getJSONObject(i));
                env.handle = put(env);
                envs.add(env);
                if (env.name.equals(seed.getString("active"))) activeEnv = env;
            }
        } catch (Exception e) {
            throw new IllegalStateException("engine seed", e);
        }
    }

    // ---- handles

    public synchronized long put(Object value) {
        long handle = nextHandle++;
        handles.put(handle, value);
        return handle;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T at(long handle) {
        return (T) handles.get(handle);
    }

    public synchronized void drop(long handle) {
        handles.remove(handle);
    }

    // ---- events and ticks

    public void emit(Event event) {
        synchronized (pendingEvents) {
            pendingEvents.add(event);
        }
    }

    /** Delivers queued events to the monitors subscribed to their type and runs scheduled work. */
    public void tick() {
        List<Event> events;
        synchronized (pendingEvents) {
            events = new ArrayList<>(pendingEvents);
            pendingEvents.clear();
        }
        for (Event event : events) {
            for (MonitorData monitor : new ArrayList<>(monitors.values())) {
                if (monitor.types.contains(event.getType())) monitor.callback.invoke(event);
            }
            if (flutterPlugin != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("type", "engine-event");
                map.put("name", event.getType().name());
                flutterPlugin.dispatchEvent(map);
            }
        }
        List<Runnable> work = new ArrayList<>(scheduled);
        scheduled.clear();
        for (Runnable r : work) r.run();
    }

    public void log(String name, JSONObject kv) {
        for (ExternalLogger logger : new ArrayList<>(loggers)) logger.logEvent(name, kv);
    }

    // ---- VPN client

    public void setClientState(EngineClient.State to, EngineClient.StateChangeReason reason,
                               EngineClient.DisableReason disableReason, EngineClient.Error error) {
        EngineClient.State from = clientState;
        clientState = to;
        emit(new Event(Event.Type.EngineClientStateUpdated, new Event.EngineClientStateUpdated(
                from, to, null, reason, disableReason, error)));
        try {
            log("client_state", new JSONObject().put("state", to.name()));
        } catch (Exception ignored) {
        }
    }

    public void setExpectEnable(boolean expect) {
        if (expect == expectEnable) return;
        expectEnable = expect;
        if (expect) {
            setClientState(EngineClient.State.OpeningDevice, EngineClient.StateChangeReason.User,
                    EngineClient.DisableReason.None, EngineClient.Error.None);
            if (agent != null) agent.startDeviceEnable();
        } else {
            setClientState(EngineClient.State.ClosingDevice, EngineClient.StateChangeReason.User,
                    EngineClient.DisableReason.User, EngineClient.Error.None);
            if (agent != null) agent.startDeviceDisable();
        }
    }

    public void setMedia(int type, String id, String desc) {
        media = type;
        mediaId = id;
        mediaDesc = desc;
        if (dnsRetriever != null) dns = dnsRetriever.getDns();
        emit(new Event(Event.Type.NetworkMediaUpdated, null));
    }

    public static final class MonitorData {
        public final Monitor.Callback callback;
        public final java.util.Set<Event.Type> types = new java.util.HashSet<>();

        public MonitorData(Monitor.Callback callback) {
            this.callback = callback;
        }
    }

    // ---- envs

    public static final class EnvData {
        public long handle;
        public final String name;
        public final JSONArray products;
        public JSONObject ads;
        public final Map<String, Price> backendPrices = new HashMap<>();
        public String externalUserTags;
        public final Map<String, String> sourceExternal = new HashMap<>();

        EnvData(JSONObject json) {
            name = json.optString("name");
            products = json.optJSONArray("products") != null ? json.optJSONArray("products") : new JSONArray();
            ads = json.optJSONObject("ads");
        }

        public JSONObject product(String id) {
            for (int i = 0; i < products.length(); ++i) {
                JSONObject p = products.optJSONObject(i);
                if (p.optString("id").equals(id)) return p;
            }
            return null;
        }

        public ProductInfo[] productInfos() {
            ProductInfo[] out = new ProductInfo[products.length()];
            for (int i = 0; i < out.length; ++i) out[i] = productInfo(products.optJSONObject(i));
            return out;
        }

        public ProductInfo productInfo(JSONObject p) {
            JSONArray pays = p.optJSONArray("payments");
            ProductInfo.Payment[] payments = new ProductInfo.Payment[pays == null ? 0 : pays.length()];
            for (int i = 0; i < payments.length; ++i) {
                JSONObject pay = pays.optJSONObject(i);
                String name = pay.optString("name");
                payments[i] = new ProductInfo.Payment(name, backendPrices.get(p.optString("id") + "/" + name));
                JSONObject args = pay.optJSONObject("args");
                if (args != null) {
                    for (java.util.Iterator<String> it = args.keys(); it.hasNext(); ) {
                        String key = it.next();
                        payments[i].setArg(key, args.optString(key));
                    }
                }
            }
            return new ProductInfo(p.optString("id"), p.optString("title"), price(p.optJSONObject("price")),
                    ProductInfo.Category.valueOf(p.optString("category")), rewards(p), payments, null);
        }
    }

    public static Price price(JSONObject json) {
        return new Price(json.optString("currency"), json.optLong("value"), json.optInt("decimal"));
    }

    public static Reward[] rewards(JSONObject product) {
        JSONArray list = product.optJSONArray("rewards");
        Reward[] out = new Reward[list == null ? 0 : list.length()];
        for (int i = 0; i < out.length; ++i) {
            JSONObject r = list.optJSONObject(i);
            Reward.Type type = Reward.Type.valueOf(r.optString("type"));
            Object d;
            switch (type) {
                case Vip:
                    d = new Reward.Vip(new Period(r.optInt("count"), Period.Unit.valueOf(r.optString("unit"))));
                    break;
                case NU:
                    d = new Reward.Nu(r.optLong("amount"));
                    break;
                default:
                    d = new Reward.Sfox(r.optLong("amount"));
            }
            out[i] = new Reward(type, d);
        }
        return out;
    }

    public EnvData env(long handle) {
        for (EnvData env : envs) if (env.handle == handle) return env;
        return null;
    }

    // ---- ads

    public static final class AdData {
        public String place;
        public Ad.ViewType viewType;
        public JSONObject unit;
        public Ad ad;
        public Ad.State state = Ad.State.Init;
        public AdResource resource;
        public Error error;
        public double showProgress;
        public int clicks;
        public Ad.Callback onLoaded;
        public Ad.Callback onComplete;
        public boolean requested;
        public boolean destroyed;
    }

    /** The back ends named in the ad config of the active env get their config, then load. */
    public void applyAdConfig(EnvData env) {
        if (env != activeEnv) return;
        for (String name : new ArrayList<>(adBackends.keySet())) initAdBackend(name);
    }

    public void initAdBackend(String name) {
        JSONObject backends = activeEnv == null || activeEnv.ads == null ? null : activeEnv.ads.optJSONObject("backends");
        if (backends == null || !backends.has(name)) return;
        JSONObject config = backends.optJSONObject(name);
        main.post(() -> {
            AdBackend backend = adBackends.get(name);
            if (backend == null) return;
            backend.backendInit(config);
            backend.backendLoad();
        });
    }

    public void setAdBackendReady(String name) {
        adBackendReady.put(name, true);
        for (Object value : new ArrayList<>(handles.values())) {
            if (value instanceof AdData) requestAd((AdData) value);
        }
    }

    public long createAd(String place, int viewType) {
        JSONObject places = activeEnv == null || activeEnv.ads == null ? null : activeEnv.ads.optJSONObject("places");
        JSONObject unit = places == null ? null : places.optJSONObject(place);
        if (unit == null) return 0L;
        AdData data = new AdData();
        data.place = place;
        data.viewType = Ad.ViewType.values()[viewType];
        data.unit = unit;
        return put(data);
    }

    /** Once the ad has its context and its back end has loaded, the back end is asked for it. */
    public void requestAd(AdData data) {
        String name = data.unit.optString("backend");
        AdBackend backend = adBackends.get(name);
        if (data.requested || data.ad == null || backend == null || !adBackendReady.containsKey(name)) return;
        data.requested = true;
        data.state = Ad.State.Loading;
        AdRequest request = new AdRequest(data.ad, 0, name, data.unit.optString("type"),
                data.unit.has("id") ? data.unit.optString("id") : null);
        main.post(() -> {
            AdResource resource = backend.adLoad(request);
            if (!data.destroyed && (data.state == Ad.State.Loading || data.state == Ad.State.Showing)) data.resource = resource;
            else if (resource != null) resource.destory();
        });
    }

    public void completeAd(AdData data, Ad.State state, Error error) {
        if (data.state == Ad.State.Success || data.state == Ad.State.Error) return;
        data.state = state;
        data.error = error;
        if (data.onComplete != null) data.onComplete.invoke();
    }

    // ---- operations, external users, payments

    public static final class OpData {
        public String state = "processing";
        public Error error;
    }

    public void settle(OpData op, Error error) {
        if (op == null) return;
        op.state = error == null ? "success" : "fail";
        op.error = error;
    }

    /** A bind runs the same sign-in as a login. */
    public long externalLogin(String source, ExternalLoginCtx ctx) {
        ExternalUser user = externalUsers.get(source);
        if (user == null) return 0L;
        OpData op = new OpData();
        long handle = put(op);
        pendingLogins.put(source, op);
        main.post(() -> user.login(ctx));
        return handle;
    }

    public void externalLoginDone(ExternalUser user, String externalId, Error error) {
        OpData op = pendingLogins.remove(user.getSource());
        ExternalUser.LoginStatus status = error == null ? ExternalUser.LoginStatus.Success : ExternalUser.LoginStatus.Fail;
        if (error == null) {
            userId = externalId;
            loginType = User.LoginType.External;
            for (ExternalLogger logger : new ArrayList<>(loggers)) logger.setUserId(userId);
        }
        settle(op, error);
        emit(new Event(Event.Type.ExternalUserLoginStateUpdated,
                new Event.ExternalUserLoginStateUpdated(User.LoginType.External, status)));
    }

    public static final class ProgressData {
        public int localId;
        public long handle;
        public JSONObject product;
        public String payment;
        public Price price;
        public Object activity;
        public PaymentProgress.OrderState orderState = PaymentProgress.OrderState.Init;
        public Map<String, String> result;
        public Error error;
        public long requestHandle;
        public PaymentRequest request;
        public OpData op;
    }

    public long createProgress() {
        ProgressData data = new ProgressData();
        data.localId = progresses.size() + 1;
        data.handle = put(data);
        progresses.add(data);
        return data.handle;
    }

    public ProgressData progress(int localId) {
        for (ProgressData data : progresses) if (data.localId == localId) return data;
        return null;
    }

    public UserOrder.ProductInfo orderProduct(ProgressData data) {
        if (data.product == null) return null;
        return new UserOrder.ProductInfo(data.product.optString("id"), data.product.optString("title"),
                ProductInfo.Category.valueOf(data.product.optString("category")), rewards(data.product), null);
    }

    public String channelArg(ProgressData data, String name) {
        if (data.product == null || data.payment == null) return null;
        JSONArray pays = data.product.optJSONArray("payments");
        for (int i = 0; pays != null && i < pays.length(); ++i) {
            JSONObject pay = pays.optJSONObject(i);
            if (pay.optString("name").equals(data.payment)) {
                JSONObject args = pay.optJSONObject("args");
                return args == null || !args.has(name) ? null : args.optString(name);
            }
        }
        return null;
    }

    /** Chooses the product and payment of a progress, as the Flutter side does through the engine. */
    public boolean select(ProgressData data, String productId, String payment) {
        JSONObject product = activeEnv == null ? null : activeEnv.product(productId);
        if (product == null) return false;
        data.product = product;
        data.payment = payment;
        Price backendPrice = activeEnv.backendPrices.get(productId + "/" + payment);
        data.price = backendPrice != null ? backendPrice : price(product.optJSONObject("price"));
        return true;
    }

    public long startPayment(ProgressData data, boolean needWait, Object activity) {
        data.activity = activity;
        PaymentBackend backend = data.payment == null ? null : paymentBackends.get(data.payment);
        if (data.product == null || backend == null) {
            data.orderState = PaymentProgress.OrderState.Error;
            data.error = new Error(Error.PaymentError.NoProduct, data.payment);
            return 0L;
        }
        OpData op = needWait ? new OpData() : null;
        data.op = op;
        data.orderState = PaymentProgress.OrderState.Paying;
        data.result = null;
        data.error = null;
        data.requestHandle = put(data);
        PaymentRequest request = new PaymentRequest(sdkHandle, data.requestHandle);
        data.request = request;
        main.post(() -> backend.paymentStart(request));
        return op == null ? 0L : put(op);
    }


    public void paymentDone(ProgressData data, Map<String, String> result, Error error) {
        data.requestHandle = 0L;
        data.result = result;
        data.error = error;
        data.orderState = error == null ? PaymentProgress.OrderState.Success : PaymentProgress.OrderState.Error;
        settle(data.op, error);
        emit(new Event(Event.Type.PaymentProgressUpdated, null));
    }

    /** The progress's live request ends cancelled; its back end hears paymentCancel with that request. */
    public void cancelPayment(ProgressData data) {
        if (data.requestHandle == 0L) return;
        drop(data.requestHandle);
        paymentDone(data, null, new Error(Error.LocalError.Cancel, "payment-progress-cancel"));
        PaymentBackend backend = paymentBackends.get(data.payment);
        if (backend != null) backend.paymentCancel(data.request);
    }

    // ---- external tests

    /** Config: {"type": name, ...case config}; the case runs on the next tick. */
    public void scheduleTest(String config) {
        scheduled.add(() -> {
            JSONObject result = new JSONObject();
            try {
                JSONObject json = new JSONObject(config);
                result.put("type", json.optString("type"));
                TestType type = testTypes.get(json.optString("type"));
                if (type == null) {
                    result.put("error", "unknown test type");
                    testResults.add(result);
                    return;
                }
                Object value = type.createCase(json);
                long handle = put(result);
                type.execCase(new TestCase(sdkHandle, handle), value);
            } catch (Exception e) {
                try {
                    result.put("error", String.valueOf(e.getMessage()));
                } catch (Exception ignored) {
                }
                testResults.add(result);
            }
        });
    }
}
