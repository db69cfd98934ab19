package app;

/**
 * Maps each Error.ErrorType ordinal to a switch case number from 1 to 8; types added later stay 0
 * and reach the default branch.
 */
public final class ErrorTypeOrdinalMap {
    public static final int[] $SwitchMap$cc$sfox$sdk$Error$ErrorType = new int[cc.evrofen.sdk.Error.ErrorType.values().length];

    static {
        $SwitchMap$cc$sfox$sdk$Error$ErrorType[cc.evrofen.sdk.Error.ErrorType.Local.ordinal()] = 1;
        $SwitchMap$cc$sfox$sdk$Error$ErrorType[cc.evrofen.sdk.Error.ErrorType.Http.ordinal()] = 2;
        $SwitchMap$cc$sfox$sdk$Error$ErrorType[cc.evrofen.sdk.Error.ErrorType.Trans.ordinal()] = 3;
        $SwitchMap$cc$sfox$sdk$Error$ErrorType[cc.evrofen.sdk.Error.ErrorType.Server.ordinal()] = 4;
        $SwitchMap$cc$sfox$sdk$Error$ErrorType[cc.evrofen.sdk.Error.ErrorType.Engine.ordinal()] = 5;
        $SwitchMap$cc$sfox$sdk$Error$ErrorType[cc.evrofen.sdk.Error.ErrorType.ExternalUserLogin.ordinal()] = 6;
        $SwitchMap$cc$sfox$sdk$Error$ErrorType[cc.evrofen.sdk.Error.ErrorType.Payment.ordinal()] = 7;
        $SwitchMap$cc$sfox$sdk$Error$ErrorType[cc.evrofen.sdk.Error.ErrorType.Ad.ordinal()] = 8;
    }
}
