// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): only the members this app
// calls. It serves what its console holds (empty unless set): setConsoleValue stands for the console.
// A fetch takes the console's values when it completes, on the main looper.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static final Map<String, String> console = new HashMap<>();
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Stands for the Remote Config console: sets a published parameter (a null value removes it). */
    public static void setConsoleValue(String key, String value) {
        synchronized (console) {
            if (value == null) {
                console.remove(key);
            } else {
                console.put(key, value);
            }
        }
    }

    /** Values are kept as their text, as the real in-app defaults are. */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        synchronized (this) {
            defaults.clear();
            if (defaultsMap != null) {
                for (Map.Entry<String, Object> e : defaultsMap.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        defaults.put(e.getKey(), String.valueOf(e.getValue()));
                    }
                }
            }
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /**
     * Completes on the main looper with true when the fetched values were activated, false when
     * they were the ones already active.
     */
    public Task<Boolean> fetchAndActivate() {
        final TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> fetched;
                synchronized (console) {
                    // Each fetch reads the console anew, whereas Firebase Remote Config serves a
                    // cached fetch until the minimum fetch interval (twelve hours by default) has
                    // passed.
                    fetched = new HashMap<>(console);
                }
                boolean activated;
                synchronized (FirebaseRemoteConfig.this) {
                    activated = !fetched.equals(active);
                    active = fetched;
                }
                source.setResult(activated);
            }
        });
        return source.getTask();
    }

    /** The active value, else the default, else DEFAULT_VALUE_FOR_STRING. */
    public synchronized String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? DEFAULT_VALUE_FOR_STRING : value;
    }
}
