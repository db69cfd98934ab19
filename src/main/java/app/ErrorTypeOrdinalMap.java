package app;

/**
 * Maps each Error.ErrorSource ordinal to a switch case number from 1 to 8; types added later stay 0
 * and reach the default branch.
 */
public final class ErrorTypeOrdinalMap {
    public static final int[] errorSource = new int[cc.evrofen.sdk.Error.ErrorSource.values().length];

    static {
        errorSource[cc.evrofen.sdk.Error.ErrorSource.Local.ordinal()] = 1;
        errorSource[cc.evrofen.sdk.Error.ErrorSource.Http.ordinal()] = 2;
        errorSource[cc.evrofen.sdk.Error.ErrorSource.Trans.ordinal()] = 3;
        errorSource[cc.evrofen.sdk.Error.ErrorSource.Server.ordinal()] = 4;
        errorSource[cc.evrofen.sdk.Error.ErrorSource.Engine.ordinal()] = 5;
        errorSource[cc.evrofen.sdk.Error.ErrorSource.ExternalUserLogin.ordinal()] = 6;
        errorSource[cc.evrofen.sdk.Error.ErrorSource.Payment.ordinal()] = 7;
        errorSource[cc.evrofen.sdk.Error.ErrorSource.Ad.ordinal()] = 8;
    }
}
