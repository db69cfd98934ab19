/*
 * Integer resource identifiers exposed as constants so other code can refer to them by name.
 */
package app.res.ids;

public final class ResourceIds {
    public static final int nativeAdDialog = 0x7f0a0025;
    public static final int nativeAdUnit = 0x7f0a0028;
}
