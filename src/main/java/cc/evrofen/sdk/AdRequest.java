/*
 * Identifies one requested ad slot, by its index idx within an Ad, and lets backend code report
 * clicks, completion, errors, load success and show progress for that slot. Each report passes the
 * ad's engine handle, ad handle and idx to native code, and is dropped while the ad's handle reads
 * zero.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

@Keep
public final class AdRequest {
    private final Ad ad;
    /**
     * Index within the Ad; every report passes it alongside the ad handle.
     */
    private final int idx;

    private final String name;

    private final String type;

    private final String id;

    public AdRequest(Ad ad, int idx, String name, String type,
                     String id) {
        this.ad = ad;
        this.idx = idx;
        this.name = name;
        this.type = type;
        this.id = id;
    }

    public final Ad getAd() {
        return ad;
    }


    public final String getId() {
        return id;
    }


    public final String getName() {
        return name;
    }

    public final String getType() {
        return type;
    }

    private final native void setClicked(long engine, long ad, int idx);

    public final void setClicked() {
        // The handle is read afresh on each report, so reports made after it becomes zero are
        // silently ignored.
        if (0 != ad.get_ad$sdk_release()) {
            setClicked(ad.get_android_engine$sdk_release(), ad.get_ad$sdk_release(), idx);
        }
    }

    private final native void setCompleted(long engine, long ad, int idx);

    public final void setCompleted() {
        if (0 != ad.get_ad$sdk_release()) {
            setCompleted(ad.get_android_engine$sdk_release(), ad.get_ad$sdk_release(), idx);
        }
    }

    /**
     * Unlike the other native reports this overload is public, so callers can also reach it
     * without the zero-handle check.
     */
    public final native void setError(long engine, long ad, int idx, Error err);

    public final void setError(Error err) {
        if (0 != ad.get_ad$sdk_release()) {
            setError(ad.get_android_engine$sdk_release(), ad.get_ad$sdk_release(), idx, err);
        }
    }

    private final native void setLoadSuccess(long engine, long ad, int idx);

    public final void setLoadSuccess() {
        if (0 != ad.get_ad$sdk_release()) {
            setLoadSuccess(ad.get_android_engine$sdk_release(), ad.get_ad$sdk_release(), idx);
        }
    }

    private final native void setShowProgress(long engine, long ad, int idx, double progress);

    public final void setShowProgress(double progress) {
        if (0 != ad.get_ad$sdk_release()) {
            setShowProgress(ad.get_android_engine$sdk_release(), ad.get_ad$sdk_release(), idx, progress);
        }
    }
}
