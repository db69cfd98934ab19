/*
 * Carries an error as a source category plus an integer code, and turns that pair back into a
 * readable label. The typed constructors store an enum's ordinal plus one as the code. Each
 * decoding getter subtracts one and clamps to that enum's Internal constant, so a zero or unknown
 * code decodes as Internal. Http errors keep their raw code. getErrorLabel picks the decoder by
 * source, and toString adds the addition text in parentheses.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import kotlin.NoWhenBranchMatchedException;

/**
 * Because this extends Throwable rather than Exception, it is a checked throwable that catch
 * (Exception) blocks do not catch.
 */
@Keep
public final class Error extends Throwable {
    private final ErrorSource source;
    private final int code;
    /**
     * The addition is also passed to super as the throwable's message.
     */
    private final String addition;

    public Error(ErrorSource source, int code, String addition) {
        super(addition);
        this.source = source;
        this.code = code;
        this.addition = addition;
    }

    /**
     * src is taken as an ErrorSource ordinal, so any value outside 0 to 7 throws
     * ArrayIndexOutOfBoundsException.
     */
    public Error(int src, int code, String addition) {
        this(ErrorSource.values()[src], code, addition);
    }

    /**
     * Codes are the ordinal plus one. LocalError.UrlFormatError becomes code 1 and
     * LocalError.Internal becomes code 11, which leaves 0 outside every enum.
     */
    public Error(LocalError e, String addition) {
        this(ErrorSource.Local, e.ordinal() + 1, addition);
    }

    public Error(PaymentError e, String addition) {
        this(ErrorSource.Payment, e.ordinal() + 1, addition);
    }

    public Error(ExternalUserLoginError e, String addition) {
        this(ErrorSource.ExternalUserLogin, e.ordinal() + 1, addition);
    }

    public Error(AdError e, String addition) {
        this(ErrorSource.Ad, e.ordinal() + 1, addition);
    }

    public Error(ServerError e, String addition) {
        this(ErrorSource.Server, e.ordinal() + 1, addition);
    }

    /**
     * These ordinals are what getSourceCode returns and what the int constructor reads, so
     * reordering or inserting constants changes how int sources map.
     */
    public enum ErrorSource {
        Local,
        Http,
        Trans,
        Server,
        Engine,
        ExternalUserLogin,
        Payment,
        Ad,
    }

    /**
     * Each error enum's order fixes its codes. Internal must stay last, because the decoders use
     * its ordinal as the upper bound.
     */
    public enum LocalError {
        UrlFormatError,
        NoNetwork,
        NoUrl,
        NoUser,
        Encrypt,
        Cancel,
        Timeout,
        TokenInvalid,
        ForceUpgrade,
        ErrorNotSupport,
        Internal,
    }

    public enum PaymentError {
        NoProduct,
        PriceMismatch,
        BackendNotInstall,
        BackendAlreadyPaied,
        BackendNoProduct,
        BackendTimeout,
        BackendUserCancel,
        BackendNetwork,
        BackendInternal,
        OrderNotExist,
        OrderData,
        PaymentUsed,
        PaymentNotPay,
        DuplicateSubscription,
        Internal,
    }

    public enum ExternalUserLoginError {
        NotSupport,
        Canceled,
        External,
        Internal,
    }

    public enum AdError {
        PlaceNotExist,
        BackendNotExist,
        BackendNotInit,
        BackendLoadFail,
        BackendNetwork,
        BackendNoFill,
        BackendInternal,
        Config,
        Internal,
    }

    /**
     * ServerError values map to codes 1 through 23, with Internal at 23.
     */
    public enum ServerError {
        RegionLimited,
        UserExist,
        UserNotExist,
        UserNotActive,
        TokenInvalid,
        ReqParaments,
        RspBodyFormat,
        RspBodyEmpty,
        PasswordSameAsOld,
        PasswordInvalid,
        VerifyCodeNotExist,
        VerifyCodeCountLimit,
        VerifyCodeExpired,
        DeviceUserLimited,
        InvitationInvalid,
        InvitationLimited,
        InvitationSelf,
        InvitationInvited,
        MissionLimited,
        NoticeNotExist,
        BindingAccountAlreadyUsed,
        BindintTypeBinded,
        Internal,
    }

    /**
     * No constructor takes TransError or EngineError, so their codes only arrive through the int
     * constructor.
     */
    public enum TransError {
        Timeout,
        DnsResolveFail,
        RemoteReset,
        NetUnreachable,
        NetDown,
        HostUnreachable,
        Connect,
        Internal,
    }

    public enum EngineError {
        ReqParaments,
        RspBodyFormat,
        Internal,
    }

    public final ErrorSource getSource() {
        return source;
    }

    public final int getCode() {
        return code;
    }

    public final String getAddition() {
        return addition;
    }

    /**
     * Undoes the plus-one encoding and clamps. Code 3 gives index 2, which is UserNotExist. Code
     * 0, a negative code, or any code above 23 yields Internal.
     */
    public final ServerError getSvrError() {
        int i = code - 1;
        return i >= 0 && i <= ServerError.Internal.ordinal() ? ServerError.values()[i] : ServerError.Internal;
    }

    /**
     * The decoders do not look at source. Calling one for a different source reinterprets the same
     * number against another enum.
     */
    public final LocalError getLocalError() {
        int i = code - 1;
        return i >= 0 && i <= LocalError.Internal.ordinal() ? LocalError.values()[i] : LocalError.Internal;
    }

    public final PaymentError getPaymentError() {
        int i = code - 1;
        return i >= 0 && i <= PaymentError.Internal.ordinal() ? PaymentError.values()[i] : PaymentError.Internal;
    }

    public final ExternalUserLoginError getExternalUserLoginError() {
        int i = code - 1;
        return i >= 0 && i <= ExternalUserLoginError.Internal.ordinal()
                ? ExternalUserLoginError.values()[i] : ExternalUserLoginError.Internal;
    }

    public final AdError getAdError() {
        int i = code - 1;
        return i >= 0 && i <= AdError.Internal.ordinal() ? AdError.values()[i] : AdError.Internal;
    }


    /**
     * For example, code 7 gives index 6, which is Connect, and code 9 falls back to Internal.
     */
    public final TransError getTransError() {
        int i = code - 1;
        return i >= 0 && i <= TransError.Internal.ordinal() ? TransError.values()[i] : TransError.Internal;
    }

    public final EngineError getEngineError() {
        int i = code - 1;
        return i >= 0 && i <= EngineError.Internal.ordinal() ? EngineError.values()[i] : EngineError.Internal;
    }

    /**
     * With source Payment, code 1 and addition "x", this gives "Payment.NoProduct(x)". With a null
     * addition, only the label is returned.
     */
    @Override
    public String toString() {
        String err = getErrorLabel();
        return addition == null ? err : err + "(" + addition + ")";
    }

    public final int getSourceCode() {
        return source.ordinal();
    }

    /**
     * Http appends the raw code, so code 404 yields "Http.404". Every other source goes through
     * its clamping decoder. The ExternalUserLogin prefix is spelled "ExternalUserLoginError.". A
     * null source throws NullPointerException at the switch.
     */
    public final String getErrorLabel() {
        switch (source) {
            case Http:
                return "Http." + code;
            case Trans:
                return "Trans." + getTransError();
            case Server:
                return "Server." + getSvrError();
            case Local:
                return "Local." + getLocalError();
            case Payment:
                return "Payment." + getPaymentError();
            case ExternalUserLogin:
                return "ExternalUserLoginError." + getExternalUserLoginError();
            case Engine:
                return "Engine." + getEngineError();
            case Ad:
                return "Ad." + getAdError();
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

}
