// Stand-in for Google Mobile Ads' banner AdView: no network; loadAd shows a plain grey banner at once.
// The layout's adSize/adUnitId attributes are declared in res/values/attrs_ads.xml and not needed here.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.LTGRAY);
    }
}
