/*
 * A test harness that plays the Android host and the Flutter side of the channels. start() writes
 * an android_id and installs the store package, then builds MainActivity through Robolectric, and
 * the constructor collects everything sent on the event channel into events. call sends one method
 * call on METHOD and returns a Reply that is filled in when the handler answers. initialize,
 * choosePayment, progress, createAds and adState all build on call. Replies and events that are
 * posted to the main looper show up only after idle, so tests call it after each step that posts
 * work.
 */
package cc.lansadex.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import cc.evrofen.sdk.Ad;
import cc.evrofen.sdk.Sdk;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the host (device settings, installed packages, the main looper) and the Flutter side of
 * the channels for the start and the tests.
 */
public final class AppHost {
    public static final String METHOD = "cc.evrofen.sdk.core/method";
    public static final String EVENT = "cc.evrofen.sdk.core/event";

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    /**
     * Events are kept in arrival order. An error event is stored as its code String only, so the
     * list mixes Maps and Strings, and lastEvent skips anything that is not a Map.
     */
    public final List<Object> events = new ArrayList<>();

    /** The device's part: an android_id (the Sdk needs one) and the store app installed. */
    public static void prepareDevice(String... packages) {
        // The cast requires the test application class to be AppEx.
        AppEx app = (AppEx) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), "android_id", "0123456789abcdef");
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // Installing a PackageInfo that has only a name makes the package manager report that
            // package as installed.
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    public AppHost(Intent intent) {
        // setup() runs the activity through create, start and resume. The intent, which may be
        // null, becomes the activity's start intent.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // Listening with null arguments subscribes to the event stream the way a Dart receiver
        // would, and the sink stays registered for the activity's life.
        activity.getFlutterEngine().getDartExecutor().listen(EVENT, null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                events.add(event);
            }

            @Override
            public void error(String code, String message, Object details) {
                events.add(code);
            }

            @Override
            public void endOfStream() {
            }
        });
    }

    public static AppHost start() {
        prepareDevice("com.android.vending");
        return new AppHost(null);
    }

    /** What a method call answered. */
    public static final class Reply implements MethodChannel.Result {
        public Object value;
        public String error;
        public String message;
        public boolean notImplemented;
        public boolean answered;

        @Override
        public void success(Object result) {
            value = result;
            answered = true;
        }

        @Override
        public void error(String code, String msg, Object details) {
            error = code;
            message = msg;
            answered = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answered = true;
        }

        @SuppressWarnings("unchecked")
        public Map<String, Object> map() {
            return (Map<String, Object>) value;
        }
    }

    public Reply call(String method, Object args) {
        Reply reply = new Reply();
        // The handler may answer after call returns, so tests that depend on the answer idle first
        // or check answered.
        activity.getFlutterEngine().getDartExecutor().invokeMethod(METHOD, method, args, reply);
        return reply;
    }

    public static HashMap<String, Object> config() {
        // A fresh map on every call, so callers may modify it, as PaymentProgressChannelTest does
        // when it sends sdk-initialize again.
        HashMap<String, Object> map = new HashMap<>();
        map.put("missionTypes", List.of("signin", "invite", "ad"));
        map.put("confirmTypes", List.of("new-user", "payment-in-progress"));
        map.put("useSelectionAutoMode", true);
        return map;
    }

    public Reply initialize() {
        Reply reply = call("sdk-initialize", config());
        idle();
        return reply;
    }

    /** Runs what is due on the main looper, then lets the engine tick once. */
    public static void idle() {
        // The first idle runs everything due now, idleFor advances the clock 200 ms and runs
        // timers that fall due in that span, and the last idle runs what those timers posted. For
        // example, a task posted with a 100 ms delay runs in the second step, and whatever it
        // posts with no delay runs in the third.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The person at the screen the app started for a result: answers it through the activity, as
     * Android would, then runs what is due. Returns the started intent.
     */
    public Intent answerStarted(int resultCode, Intent result) {
        // This consumes the record, so each started activity is answered once. If nothing was
        // started for a result, the lookup gives null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The recorded request code is passed back so the activity can route the result to the
        // caller that started it.
        activity.onActivityResult(started.requestCode, resultCode, result);
        idle();
        return started.intent;
    }

    /** Dart's part: a new progress with its product and payment chosen; returns its local id. */
    public Object choosePayment(String product, String payment) {
        Object id = call("payment-progress-create", null).map().get("local-id");
        // The select reply is not checked, so a refused selection shows up only in later calls.
        call("payment-progress-select", Map.of("local-id", id, "product", product, "payment", payment));
        return id;
    }

    public Map<String, Object> progress(Object id) {
        return call("payment-progress-convert", Map.of("local-id", id)).map();
    }

    /** Hands the active env an ad config of one back end's places {name, type, id?}, then creates their ads. */
    public Ad[] createAds(String backend, JSONObject config, String viewType, String[]... places) throws Exception {
        JSONObject map = new JSONObject();
        for (String[] p : places) {
            // putOpt with null leaves "id" out for places given as two elements.
            map.put(p[0], new JSONObject().put("backend", backend).put("type", p[1]).putOpt("id", p.length > 2 ? p[2] : null));
        }
        JSONObject backends = new JSONObject().put(backend, config);
        // The config has the shape {"backends": {backend: config}, "places": {name: {backend,
        // type, id}}}.
        Sdk.getInstance().getActiveEnv().applyAdConfig(new JSONObject().put("backends", backends).put("places", map).toString());
        idle();
        Ad[] ads = new Ad[places.length];
        for (int i = 0; i < ads.length; ++i) {
            // One ad-create per place, in order, so ads[i] belongs to places[i]. The ptr is read
            // as a Number because it can come back as an Integer or a Long.
            Object ptr = call("ad-create", Map.of("place", places[i][0], "view-type", viewType)).map().get("ptr");
            ads[i] = new Ad(Sdk.getInstance().getNativeHandle(), ((Number) ptr).longValue(), activity);
        }
        idle();
        return ads;
    }

    public String adState(long ptr) {
        return (String) call("ad-convert", Map.of("ptr", ptr)).map().get("state");
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> lastEvent(String type) {
        // Searches from the newest event backwards and returns null when no event matches, so
        // callers that immediately call get on the result throw in that case.
        for (int i = events.size() - 1; i >= 0; --i) {
            Object event = events.get(i);
            if (event instanceof Map && type.equals(((Map<String, Object>) event).get("type"))) {
                return (Map<String, Object>) event;
            }
        }
        return null;
    }
}
