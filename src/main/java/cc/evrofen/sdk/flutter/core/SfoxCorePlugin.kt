/*
 * Connects a Flutter method channel and event channel to the native Sdk and to a native library
 * that is loaded with the companion object. The host sets shared static state (context,
 * configuration, current activity, entry reason) through the companion hooks. After that, the Dart
 * call "sdk-initialize" creates the Sdk and a native flutter handle. Later calls are either
 * handled here with the bound activity or passed to native dispatchMethod, whose return becomes a
 * success, an error or notImplemented. Events such as "enter" and "sdk-dispose" reach Dart through
 * dispatchEvent.
 */
package cc.evrofen.sdk.flutter.core

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import androidx.annotation.Keep
import app.flutter.platform.AdViewFactory
import app.flutter.platform.SfoxActivity as HostActivity
import cc.evrofen.sdk.Ad
import cc.evrofen.sdk.Operation
import cc.evrofen.sdk.PaymentProgress
import cc.evrofen.sdk.Sdk
import cc.evrofen.sdk.UserConfirm
import cc.evrofen.sdk.UserMission
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.EventChannel.StreamHandler
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/**
 * A new plugin object is made per engine attach, but the Sdk, the native flutter handle and the
 * activity live in the companion, so every attached plugin shares them.
 */
class SfoxCorePlugin: FlutterPlugin, MethodCallHandler, StreamHandler {

    private var methodChannel : MethodChannel? = null
    private var eventChannel : EventChannel? = null
    /**
     * Set by onListen and cleared by onCancel; while it is null, events have no destination.
     */
    private var eventSink: EventSink? = null

    /**
     * Logs every event, but sends it only while Dart is listening. Events raised with no sink are
     * dropped, not queued.
     */
    @Keep
    fun dispatchEvent(evt: Any) {
        Log.i(TAG, "dispatchEvent: " + evt)
        if (this.eventSink == null) {
            return
        }
        this.eventSink!!.success(evt)
    }

    /**
     * Returns a native handle built on the Sdk's native handle; 0 is used everywhere here as "no
     * handle".
     */
    external fun createFlutterSdk(sdkPtr: Long): Long

    external fun destoryFlutterSdk(ptr: Long)

    /**
     * Per forwardToSdk, the return is a NotImplemented marker, an Sdk Error, or a value Dart
     * receives as the success payload.
     */
    external fun dispatchMethod(sdkPtr: Long, flutterPtr: Long, method: String, args: Any?): Any?

    fun buildConfiguration(map: HashMap<*, *>): Sdk.Configuration {
        // Each map key is read as an optional Boolean, so a missing key or a non-Boolean value
        // both give false.
        configuration!!.useSelectionAutoMode = map["useSelectionAutoMode"] as? Boolean ?: false
        // Writes into the shared configuration object given to initialize, not into a copy, so
        // values from an earlier sdk-initialize stay unless overwritten here.
        configuration!!.useSelectionCountry = map["useSelectionCountry"] as? Boolean ?: false
        configuration!!.useSelectionDevice = map["useSelectionDevice"] as? Boolean ?: false
        configuration!!.autoRegistration = map["autoRegistration"] as? Boolean ?: false
        configuration!!.notice = map["notice"] as? Boolean ?: false
        configuration!!.order = map["order"] as? Boolean ?: false
        configuration!!.invited = map["invited"] as? Boolean ?: false
        configuration!!.restoreUsage = map["restoreUsage"] as? Boolean ?: false
        // Integer keys fall back to 0 when they are missing or are not an Int.
        configuration!!.assetProtectEnableS = map["assetProtectEnableS"] as? Int ?: 0
        configuration!!.assetProtectRuningS = map["assetProtectRuningS"] as? Int ?: 0
        // When "missionTypes" is absent, the previously set missionTypes are left as they were.
        // "confirmTypes" below is reset to null instead.
        val missionTypes = map["missionTypes"] as? List<*>
        if (missionTypes != null) {
            val types: MutableList<UserMission.Type> = mutableListOf()
            for (v in missionTypes) {
                // Each element is cast to String; an unknown name is logged and skipped. For
                // example, ["invite","xyz","ad"] gives [Invite, AdReward].
                val t: UserMission.Type? = parseMissionType(v as String)
                if (t == null) {
                    Log.e(TAG, "buildConfiguration MissionType " + v + " unkonwn")
                    continue
                }
                types.add(t)
            }
            configuration!!.missionTypes = types.toTypedArray()
        }
        val confirmTypes = map["confirmTypes"] as? List<*>
        if (confirmTypes != null) {
            val types: MutableList<UserConfirm.Type> = mutableListOf()
            for (v in confirmTypes) {
                val t: UserConfirm.Type? = parseConfirmType(v as String)
                if (t == null) {
                    Log.e(TAG, "buildConfiguration ConfirmType " + v + " unkonwn")
                    continue
                }
                types.add(t)
            }
            configuration!!.confirmTypes = types.toTypedArray()
        } else {
            configuration!!.confirmTypes = null
        }
        return configuration!!
    }

    /**
     * Registers both channels and the "ad_view" platform view, then publishes this object as
     * instance so the companion's activity hooks can send events through it.
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        Log.i(TAG, "onAttachedToEngine")
        methodChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "cc.evrofen.sdk.core/method")
        methodChannel!!.setMethodCallHandler(this)
        eventChannel = EventChannel(flutterPluginBinding.binaryMessenger, "cc.evrofen.sdk.core/event")
        eventChannel!!.setStreamHandler(this)
        flutterPluginBinding.platformViewRegistry.registerViewFactory("ad_view", AdViewFactory(flutterPluginBinding.binaryMessenger))
        instance = this
    }

    override fun onCancel(arguments: Any?) {
        this.eventSink = null
    }

    /**
     * Releases the native flutter handle and zeroes it, so later method calls answer "flutter-sdk
     * detached" until sdk-initialize runs again.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.i(TAG, "onDetachedFromEngine")
        methodChannel?.setMethodCallHandler(null)
        methodChannel = null
        eventChannel?.setStreamHandler(null)
        eventChannel = null
        if (flutterSdkPtr != 0L) {
            destoryFlutterSdk(flutterSdkPtr)
            flutterSdkPtr = 0
        }
        // Only clears instance if it still points here, so a plugin attached later to another
        // engine keeps its registration.
        if (instance == this) {
            instance = null
        }
    }

    override fun onListen(arguments: Any?, events: EventSink) {
        this.eventSink = events
    }

    /**
     * "sdk-initialize" is the only method accepted before an Sdk exists. Every other method also
     * needs a live native flutter handle, and unmatched names go straight to native
     * dispatchMethod.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "sdk-initialize") {
            // If sdk already exists, initializeSdk is skipped. A native flutter handle is still
            // created again, and the old one is destroyed first.
            if (sdk != null || initializeSdk(call, result)) {
                if (flutterSdkPtr != 0L) {
                    destoryFlutterSdk(flutterSdkPtr)
                }
                // Passing the Sdk's native handle ties this flutter handle to the current Sdk.
                flutterSdkPtr = createFlutterSdk(sdk!!.nativeHandle)
                // Re-reads the entry reason from the current activity's intent so the enter event
                // sent below matches it.
                if (activity != null) {
                    updateEnterReason(activity!!.intent)
                }
                // The initialize call itself is also forwarded to native, and that reply is the
                // one Dart receives. The enter event is sent after it.
                forwardToSdk(call, result)
                sendEnterEvent()
            }
            return
        }
        if (sdk == null) {
            result.error("Local.Internal", "not initialize", null)
            return
        }
        if (flutterSdkPtr == 0L) {
            result.error("Local.Internal", "flutter-sdk detached", null)
            return
        }
        if (call.method == "ad-create") {
            handleAdCreate(call, result)
        } else if (call.method == "user-external-login") {
            handleUserExternalLogin(call, result)
        } else if (call.method == "user-external-bind") {
            handleUserExternalBind(call, result)
        } else if (call.method == "payment-progress-create") {
            handlePaymentProgressCreate(call, result)
        } else if (call.method == "payment-progress-go") {
            handlePaymentProgressGo(call, result)
        } else if (call.method == "payment-progress-pay-again") {
            handlePaymentProgressPayAgain(call, result)
        } else if (call.method == "debug-reset") {
            handleDebugReset(call, result)
        } else if (call.method == "sdk-rate-app") {
            rateApp(call, result)
        } else if (call.method == "sdk-goto-market") {
            handleSdkGotoMarket(call, result)
        } else {
            forwardToSdk(call, result)
        }
    }

    /**
     * Maps each EnterReason to the string Dart receives. The when has no else, so a new enum value
     * needs a branch here to compile.
     */
    fun toReasonString(reason: EnterReason): String {
        return when (reason) {
            EnterReason.Normal -> "normal"
            EnterReason.Trafic -> "trafic"
            EnterReason.AssetNotEnough -> "asset-not-enough"
            EnterReason.Message -> "message"
            EnterReason.View -> "view"
        }
    }

    /**
     * Returns true only after the Sdk was constructed. On false it has already replied with an
     * error, so the caller must not reply again.
     */
    fun initializeSdk(call: MethodCall, result: Result): Boolean {
        val msg: String?
        if (context == null || configuration == null) {
            msg = "not configure"
        } else {
            val args = call.arguments
            if (args is HashMap<*,*>) {
                // Handler() binds to the calling thread's Looper, so the Sdk posts to the thread
                // that handled this method call.
                sdk = Sdk(context!!, Handler(),
                          buildConfiguration(args))
                if (sdk != null) {
                    // The host callback sees the new Sdk before enable() is called on it.
                    if (sdkCallback != null) {
                        sdkCallback!!(sdk!!)
                    }
                    sdk!!.enable()
                }
                return true
            }
            msg = "initialize fail"
        }
        result.error("Local.Internal", msg, null)
        return false
    }

    /**
     * Converts Dart mission names to UserMission.Type; note that "ad" maps to AdReward. Unknown
     * names give null, which buildConfiguration logs and skips.
     */
    fun parseMissionType(v: String): UserMission.Type? {
        return when (v) {
            "invite" -> UserMission.Type.Invite
            "question" -> UserMission.Type.Question
            "be-invited" -> UserMission.Type.BeInvited
            "signin" -> UserMission.Type.Signin
            "register" -> UserMission.Type.Register
            "first-connect" -> UserMission.Type.FirstConnect
            "feedback" -> UserMission.Type.Feedback
            "ad" -> UserMission.Type.AdReward
            "like-us" -> UserMission.Type.LikeUs
            "comment" -> UserMission.Type.Comment
            else -> null
        }
    }

    /**
     * Converts Dart confirm names to UserConfirm.Type; unknown names give null.
     */
    fun parseConfirmType(v: String): UserConfirm.Type? {
        return when (v) {
            "reward-register" -> UserConfirm.Type.RewardRegister
            "mission-signin" -> UserConfirm.Type.MissionSignin
            "new-notice" -> UserConfirm.Type.NewNotice
            "reward-mission" -> UserConfirm.Type.RewardMission
            "subscription-updated" -> UserConfirm.Type.SubscriptionUpdated
            "new-user" -> UserConfirm.Type.NewUser
            "payment-in-progress" -> UserConfirm.Type.PaymentInProgress
            else -> null
        }
    }

    /**
     * Sends the current entry state. For example, after a matching intent with reason Message it
     * sends {"type":"enter","reason":"message","uri":...,"args":{...}}. The reason is null when
     * updateEnterReason rejected or could not parse the intent's reason.
     */
    fun sendEnterEvent() {
        var reason: String? = null
        if (enterReason != null) {
            reason = toReasonString(enterReason!!)
        }
        dispatchEvent(mapOf(
            "type" to "enter",
            "reason" to reason,
            "uri" to enterUri,
            "args" to enterArgs
        ))
    }

    /**
     * Requires a non-null sdk and a live flutterSdkPtr, which onMethodCall checks first. It
     * replies to result exactly once.
     */
    fun forwardToSdk(call: MethodCall, result: Result) {
        val ret = dispatchMethod(sdk!!.nativeHandle, flutterSdkPtr,
                                 call.method, call.arguments)
        if (ret is NotImplemented) {
            result.notImplemented()
        } else if (ret is cc.evrofen.sdk.Error) {
            result.error(ret.errorLabel, ret.addition, null)
        } else {
            result.success(ret)
        }
    }

    /**
     * A missing "place" becomes "". A "view-type" of "inline" gives Inline; any other value, or
     * none, gives Popup.
     */
    fun handleAdCreate(call: MethodCall, result: Result) {
        if (activity == null) {
            result.error("Local.Internal", "no bind activity", null)
            return
        }
        val place: String = call.argument("place") ?: ""
        val viewType: Ad.ViewType =
            if ((call.argument<String>("view-type") ?: "") == "inline") {
                Ad.ViewType.Inline
            } else {
                Ad.ViewType.Popup
            }
        val ad: Ad? = sdk!!.newAd(activity!!, place, viewType)
        if (ad == null) {
            // A null Ad is replied as a null success rather than as an error.
            result.success(null)
            return
        }
        // Builds a synthetic "ad-convert" call carrying the Ad's pointer, so native code returns
        // the Dart-side form of the Ad.
        forwardToSdk(MethodCall("ad-convert", hashMapOf("ptr" to ad.ptr)), result)
    }

    // Clears the app's data through the package manager.
    fun handleDebugReset(call: MethodCall, result: Result) {
        // Runs "pm clear" on this app's own package, then replies; an exception is replied as an
        // error.
        try {
            // waitFor blocks the calling thread until the pm process exits.
            ProcessBuilder().command("pm", "clear",
                          sdk!!.appInfo.packageName).start().waitFor()
            result.success(null)
        } catch (e: Exception) {
            result.error("Local.Internal", e.toString(), null)
        }
    }

    /**
     * Values of the wrong type fall back to the defaults: "" for source, true for forceGaint.
     */
    fun handleUserExternalBind(call: MethodCall, result: Result) {
        if (activity == null) {
            result.error("Local.Internal", "no bind activity", null)
            return
        }
        val source: String = call.argument<Any>("source") as? String ?: ""
        val forceGaint: Boolean = call.argument<Any>("forceGaint") as? Boolean ?: true
        val op: Operation? = sdk!!.requireUser().bindExternalAccount(source, forceGaint, activity!!)
        if (op == null) {
            result.success(null)
            return
        }
        // The native "op-convert" call turns the Operation handle into the value Dart receives.
        forwardToSdk(MethodCall("op-convert", hashMapOf("ptr" to op.getHandle())), result)
    }

    /**
     * Same flow as handleUserExternalBind, but it logs the user in with the external account
     * instead of binding it.
     */
    fun handleUserExternalLogin(call: MethodCall, result: Result) {
        if (activity == null) {
            result.error("Local.Internal", "no bind activity", null)
            return
        }
        val source: String = call.argument("source") ?: ""
        val forceGaint: Boolean = call.argument("forceGaint") ?: true
        val op: Operation? = sdk!!.requireUser().loginExternalAccount(source, forceGaint, activity!!)
        if (op == null) {
            result.success(null)
            return
        }
        forwardToSdk(MethodCall("op-convert", hashMapOf("ptr" to op.getHandle())), result)
    }

    fun handleSdkGotoMarket(call: MethodCall, result: Result) {
        // Replies with the Boolean the Sdk returns for the current activity.
        result.success(sdk!!.isActivityIntercepted(activity!!)) 
    }

    /**
     * Dart gets back a converted progress keyed by its localId. It passes that same "local-id"
     * later to the go and pay-again methods.
     */
    fun handlePaymentProgressCreate(call: MethodCall, result: Result) {
        val progress: PaymentProgress? = sdk!!.requireUser().getPaymentProgress()
        if (progress == null) {
            result.error("Local.Internal", "createPaymentProgress fail", null)
            return
        }
        forwardToSdk(MethodCall("payment-progress-convert", hashMapOf("local-id" to progress.localId)), result)
    }

    fun handlePaymentProgressGo(call: MethodCall, result: Result) {
        // A missing or non-Int "local-id" becomes 0, which then goes through the same lookup as
        // any other id.
        val needWait = call.argument<Any>("need-wait") as? Boolean ?: false
        val localId = call.argument<Any>("local-id") as? Int ?: 0
        if (activity == null) {
            result.error("Local.Internal", "no bind activity", null)
            return
        }
        val progress: PaymentProgress? = sdk!!.requireUser().getPaymentProgressByLocalId(localId)
        if (progress == null) {
            result.error("Local.Internal", "payent-progress " + localId + " not exist", null)
            return
        }
        val op = progress.go(needWait, activity!!)
        // With need-wait, the Operation is converted and returned so Dart can follow it. Without
        // it, a null success is replied at once, whatever go returned.
        if (needWait) {
            if (op == null) {
                result.error("Local.Internal", "payent-progress " + localId + " go fail", null)
                return
            }
            forwardToSdk(MethodCall("op-convert", hashMapOf("ptr" to op.getHandle())), result)
        } else {
            result.success(null)
        }
    }

    /**
     * Looks up the progress like handlePaymentProgressGo and replies null after payAgain without
     * waiting for its outcome.
     */
    fun handlePaymentProgressPayAgain(call: MethodCall, result: Result) {
        val localId = call.argument<Any>("local-id") as? Int ?: 0
        if (activity == null) {
            result.error("Local.Internal", "no bind activity", null)
            return
        }
        val progress: PaymentProgress? = sdk!!.requireUser().getPaymentProgressByLocalId(localId)
        if (progress == null) {
            result.error("Local.Internal", "payent-progress " + localId + " not exist", null)
            return
        }
        progress.payAgain(activity!!)
        result.success(null)
    }

    /**
     * Replies with the Boolean the Sdk returns for the current activity.
     */
    fun rateApp(call: MethodCall, result: Result) {
        result.success(sdk!!.isActivityHandled(activity!!))
    }

    /**
     * Process-wide state, shared by every plugin instance and reached by the host's activity hooks
     * before or without an attached engine.
     */
    companion object {
        init {
            // Loads the native library on first use of the companion, before any external method
            // can be called.
            System.loadLibrary("sfox_sdk_android_flutter")
        }
        private val TAG = "SfoxCorePlugin"
        private var instance: SfoxCorePlugin? = null
        private var context: Context? = null
        private var activity: HostActivity? = null
        private var configuration: Sdk.Configuration? = null
        private var sdkCallback: ((Sdk) -> Unit)? = null
        private var enterReason: EnterReason? = null
        private var enterUri: String? = null
        private var enterArgs: Map<String, Any?>? = null
        private var sdk: Sdk? = null
        private var flutterSdkPtr: Long = 0

        /**
         * Must be called by the host before Dart's sdk-initialize; otherwise that call fails with
         * "not configure".
         */
        public fun initialize(context: Context, configuration: Sdk.Configuration, callback: ((Sdk) -> Unit)?) {
            this.context = context
            this.configuration = configuration
            this.sdkCallback = callback
        }

        /**
         * If an earlier activity is still recorded, its pending activity-result callbacks are
         * dispatched with result code 0 and no data before it is replaced.
         */
        public fun onActivityCreated(a: HostActivity) {
            if (activity != null) {
                if (Sdk.getInstance() != null) {
                    Log.i(TAG, "activityOnCreate: dispatch old activity results")
                    Sdk.getInstance()?.dispatchActivityCallbacks(activity!!, 0, null)
                }
            }
            activity = a
            // updateEnterReason needs Sdk.getInstance(), so entry handling is skipped until the
            // Sdk exists.
            if (Sdk.getInstance() == null) {
                Log.i(TAG, "activityOnCreate: sdk not initlize, ignore updateEnterReason")
                return
            }
            updateEnterReason(a.intent)
            if (instance != null) {
                instance!!.sendEnterEvent()
            }
        }

        /**
         * Result callbacks of the destroyed activity are removed even when it is not the current
         * one. "sdk-dispose" is sent only for the current activity.
         */
        public fun onActivityDestroyed(a: HostActivity) {
            // Result callbacks of any destroyed activity are dropped, so the Sdk holds no dead one.
            Sdk.getInstance()?.activityResultCallbacks?.removeAll { it.context == a }
            if (activity == a) {
                Log.i(TAG, "activityOnDestory: begin")
                activity = null
                if (instance != null) {
                    instance!!.dispatchEvent(mapOf("type" to "sdk-dispose"))
                }
            }
        }

        /**
         * Intents delivered to an activity other than the current one are ignored.
         */
        public fun onActivityNewIntent(a: HostActivity, intent: Intent) {
            if (activity == a) {
                if (Sdk.getInstance() == null) {
                    Log.i(TAG, "activityOnNewIntent: sdk not initlize, ignore updateEnterReason")
                    return
                }
                updateEnterReason(intent)
                if (instance != null) {
                    instance!!.sendEnterEvent()
                }
            }
        }

        /**
         * Stamps the intent with the active env, user id and enum name, so updateEnterReason
         * accepts the reason only back in that same env and for that same user.
         */
        public fun putEnterExtras(intent: Intent, reason: EnterReason) {
            val sdk = Sdk.getInstance()!!
            intent.putExtra("env", sdk.activeEnv?.readName())
            intent.putExtra("user", sdk.requireUser().userId)
            intent.putExtra("enterReason", reason.toString())
        }

        /**
         * With no "enterReason" extra the reason is Normal. An env or user mismatch, or an unknown
         * name, leaves it null. Args keep only String, Int and Double extras, including env, user
         * and enterReason themselves. For example, extras {enterReason:"View", n:3, f:true} with a
         * matching env and user give reason View and args that include n=3 but not f. Returns
         * whether the reason, uri or args changed.
         */
        public fun updateEnterReason(intent: Intent): Boolean {
            val sdk = Sdk.getInstance()!!
            var changed = false
            val reasonString = intent.getStringExtra("enterReason")
            var reason: EnterReason? = null
            if (reasonString != null) {
                val env = intent.getStringExtra("env")
                val user = intent.getStringExtra("user")
                if (env != sdk.activeEnv?.readName()) {
                    Log.i(TAG, "updateEnterReason: env mismatch " + env + " === " + sdk.activeEnv?.readName())
                } else if (user != sdk.requireUser().userId) {
                    Log.i(TAG, "updateEnterReason: user mismatch " + user + " === " + sdk.requireUser().userId)
                } else {
                    // Matching is by exact enum name, the form putEnterExtras writes.
                    for (r in EnterReason.values()) {
                        if (r.name == reasonString) {
                            reason = r
                            break
                        }
                    }
                    if (reason == null) {
                        Log.i(TAG, "updateEnterReason: reason " + reasonString + " unknown")
                    }
                }
            } else {
                reason = EnterReason.Normal
            }
            val uri = intent.getData()?.toString()
            val args: HashMap<String, Any?> = HashMap()
            val bundle = intent.getExtras()
            if (bundle != null) {
                for (k in bundle.keySet()) {
                    val v = bundle.get(k)
                    if (v is String || v is Int || v is Double) {
                        args[k] = v
                    }
                }
            }
            // Maps compare by content, so the same extras delivered again count as unchanged.
            if (enterReason != reason || enterUri != uri || enterArgs != args) {
                Log.i(TAG, "updateEnterReason: changed: " + enterReason + "(uri=" + enterUri + ", args=" + enterArgs + ") ==> " +
                    reason + "(uri=" + uri + ", args=" + args + ")")
                enterReason = reason
                enterUri = uri
                enterArgs = args
                changed = true
            } else {
                Log.i(TAG, "updateEnterReason: not changed: " + enterReason + "(uri=" + enterUri + ", args=" + enterArgs + ")")
            }
            return changed
        }
    }

    /**
     * The names of these constants are the strings carried in the "enterReason" intent extra, so
     * renaming one stops updateEnterReason from matching intents built with the old name.
     */
    enum class EnterReason {
        Normal,
        Trafic,
        AssetNotEnough,
        Message,
        View
    }
}
