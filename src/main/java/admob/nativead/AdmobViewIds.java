package admob.nativead;

import cc.supervpn.free.R;

/**
 * View ids of the AdMob native ad layout (admob_native_ad.xml), one per asset view.
 */
public final class AdmobViewIds {

  /**
   * These are R ids of the layout named above; renaming a view there means changing the matching
   * constant here.
   */
  public static final int media = R.id.admob_media;

  public static final int headline = R.id.admob_headline;

  public static final int body = R.id.admob_body;

  public static final int callToAction = R.id.admob_call_to_action;

  public static final int icon = R.id.admob_icon;

  public static final int price = R.id.admob_price;

  public static final int starRating = R.id.admob_star_rating;

  public static final int store = R.id.admob_store;

  public static final int advertiser = R.id.admob_advertiser;

}
