// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members this app calls.
package com.google.android.gms.ads;

/** The media of a native ad, handed to a MediaView. */
public interface MediaContent {
}
