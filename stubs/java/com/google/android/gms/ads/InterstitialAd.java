package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for AdMob's interstitial (no ad network here): no load finds an ad, show does nothing. */
public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        request.load(listener);
    }

    public void show() {
    }
}
