package cc.evrofen.sdk;

/**
 * Only member is fail(), whose throw of null raises a NullPointerException on every call.
 */
public final class EngineSub {
    // Always throws a NullPointerException.
    public final void fail() {
        throw null;
    }
}
