package app.res.ids;

public final class ResourceIds {
    public static final int firstId = 0x7f0a0025;
    public static final int secondId = 0x7f0a0028;
}
