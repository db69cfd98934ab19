/*
 * Connects an app-side login provider to the native SDK. Construction creates the native
 * counterpart for the given source. Native code then calls login and logout, which run the app's
 * callbacks. The app reports results back through onLoginSuccess, onLoginError or
 * onLogoutComplete, each of which passes the stored native pointer. release unregisters the user
 * from sdk.externalUsers and frees the native object once.
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

class ExternalUser(
    _sdk: Sdk,
    val source: String,
    _login: (ExternalLoginCtx) -> Unit,
    _logout: () -> Unit,
) {
    val sdk: Sdk = _sdk
    val loginCallback: (ExternalLoginCtx) -> Unit = _login
    val logoutCallback: () -> Unit = _logout

    enum class LoginStatus {
        Init,
        Processing,
        NotValidate,
        Validating,
        Success,
        Fail,
    };

    /**
     * Created while the object is constructed, so sdk.nativeHandle must already be valid at that
     * point.
     */
    private var nativePtr: Long = create(sdk.nativeHandle, source)

    /**
     * The removal runs on every call, but the native destory runs only once, because the pointer
     * is zeroed afterwards.
     */
    fun release() {
        sdk.externalUsers.remove(this)
        if (nativePtr != 0L) {
            destory(sdk.nativeHandle, nativePtr)
            nativePtr = 0L
        }
    }

    @Keep
    fun login(ctx: ExternalLoginCtx) {
        loginCallback(ctx)
    }

    @Keep
    fun logout() {
        logoutCallback()
    }

    fun onLoginSuccess(
        id: String,
        nickname: String?,
        extra: Map<String, String>?
    ) {
        // The map is flattened into two parallel arrays in the same iteration order, so the key at
        // index i matches the value at index i. A null map sends two empty arrays.
        val keys = mutableListOf<String>()
        val values = mutableListOf<String>()
        if (extra != null) {
            for ((key, value) in extra) {
                keys.add(key)
                values.add(value)
            }
        }
        setLoginSuccess(
            sdk.nativeHandle,
            nativePtr,
            id,
            nickname,
            keys.toTypedArray(),
            values.toTypedArray()
        )
    }

    fun onLoginError(error: Throwable) {
        // The Throwable itself is handed to native code, not just its message.
        setLoginError(sdk.nativeHandle, nativePtr, error)
    }

    // - 上层登录成功调用
    // onLoginSuccess(id /*用户名*/, nickname: String?/*用户昵称*/, [String: String/*附加校验信息*/])
    // - 上层登录失败调用
    // onLoginError(error: Throwable/*登录错误原因*/)

    // - 上层完成登出调用
    fun onLogoutComplete() {
        setLogoutComplete(sdk.nativeHandle, nativePtr)
    }

    external fun create(sdkHandle: Long, source: String): Long
    external fun setLoginSuccess(
        sdkHandle: Long,
        ptr: Long,
        username: String,
        nickname: String?,
        matchKeys: Array<String>,
        matchValues: Array<String>
    )

    external fun setLoginError(sdkHandle: Long, ptr: Long, error: Throwable)
    external fun setLogoutComplete(sdkHandle: Long, ptr: Long)
    external fun destory(sdkHandle: Long, ptr: Long)
}
