package app.res.ids;

import cc.supervpn.free.R;

/**
 * View ids of the Facebook native ad layouts: the dialog (native_ad_dialog.xml) and the ad unit
 * inflated into it (native_ad_unit.xml).
 */
public final class AdViewIds {
    /**
     * Field names do not always follow the R names: advertiserName is native_ad_title, sponsored
     * is native_ad_sponsored_label, adOptionsContainer is ad_choices_container.
     */
    public static final int adLayout = R.id.native_ad_layout;
    public static final int adOptionsContainer = R.id.ad_choices_container;
    public static final int advertiserName = R.id.native_ad_title;
    public static final int bodyText = R.id.native_ad_body;
    public static final int socialContext = R.id.native_ad_social_context;
    public static final int sponsored = R.id.native_ad_sponsored_label;
    public static final int callToAction = R.id.native_ad_call_to_action;
    public static final int icon = R.id.native_ad_icon;
    public static final int media = R.id.native_ad_media;
}
