// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members this app calls.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

/** Shows a native ad's media; the stand-in's media is a plain grey area. */
public class MediaView extends FrameLayout {

  private MediaContent mediaContent;

  public MediaView(Context context) {
    super(context);
  }

  public MediaView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setMediaContent(MediaContent mediaContent) {
    this.mediaContent = mediaContent;
    if (mediaContent == null) {
      setBackground(null);
      setMinimumHeight(0);
    } else {
      setBackgroundColor(Color.LTGRAY);
      setMinimumHeight(Math.round(120 * getResources().getDisplayMetrics().density));
    }
  }
}
