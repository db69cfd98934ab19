// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members this app calls.
package com.google.android.gms.ads;

/** A request for one ad; it carries nothing beyond the fact of being asked. */
public final class AdRequest {

  /** Load error: the request was invalid, e.g. the ad unit id is empty. */
  public static final int ERROR_CODE_INVALID_REQUEST = 1;

  private AdRequest() {
  }

  public static final class Builder {

    public Builder() {
    }

    public AdRequest build() {
      return new AdRequest();
    }
  }
}
