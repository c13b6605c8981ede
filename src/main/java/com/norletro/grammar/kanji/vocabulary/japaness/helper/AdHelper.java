/*
 * An ad listener that throttles ads with a next-allowed-show timestamp kept in shared preferences
 * under "lastclickad". isShowAd is true only when online and the current time has reached that
 * stamp; a missing key reads as 0, so the first check passes. onAdLoaded (non-banner only) pushes
 * the stamp 15 s ahead. onAdLeftApplication records a click time, which onAdClosed later uses to
 * pick a long or a 25 s delay. TrungstormsixHelper.isShowPopup reads the same key.
 */
package com.norletro.grammar.kanji.vocabulary.japaness.helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.norletro.grammar.kanji.vocabulary.japaness.AppConfig;

public class AdHelper extends AdListener {

    /**
     * Zero means no click has been seen by this instance; only onAdLeftApplication sets it.
     */
    private Long timeClikAd = 0L;
    /**
     * Preference key, not a time value; TrungstormsixHelper.isShowPopup and setisShowAd use the
     * same key.
     */
    private String nextShow = "lastclickad";
    private Activity adActivity;
    private TrungstormsixHelper helper;
    private Boolean isBanner=false;

    public AdHelper(Activity ac, boolean isBanner) {
        this.adActivity = ac;
        helper = new TrungstormsixHelper(adActivity);
        this.isBanner = isBanner;
    }

    public boolean isInternetConnected() {
        boolean isNet = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) adActivity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) isNet = true;

        } catch (Exception ex) {
            Log.v("error", ex.toString());
        }
        return isNet;
    }
    //Check show advertisement
    public boolean isShowAd() {
        boolean isShow = false;
        if (isInternetConnected()) {
            Long cu = System.currentTimeMillis();
            Long dateShowAd = helper.getLongPref(nextShow);
            if (cu >= dateShowAd)
                isShow = true;
        }
        return isShow;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
    }

    @Override
    public void onAdLeftApplication() {
        timeClikAd = System.currentTimeMillis();
        super.onAdLeftApplication();
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        if(!isBanner){
            Long cur = System.currentTimeMillis();
            // Loaded at t, further shows are blocked until t + 15000 ms even if the ad is never
            // opened.
            helper.setLongPref(nextShow, cur + 15000);
        }

    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
    }

    @Override
    public void onAdClosed() {
        try {
            Long cur = System.currentTimeMillis();
            // The ad was clicked and then closed more than AppConfig.TIME_AD ms after that click.
            if (timeClikAd != 0 && (cur - timeClikAd) > AppConfig.TIME_AD) {
                // The 600L factor makes this long arithmetic; each unit of HIDE_AD is 10 minutes,
                // so a HIDE_AD of 2 gives cur + 1,200,000 ms.
                helper.setLongPref(nextShow, cur + 600L * AppConfig.HIDE_AD * 1000L);
            } else {
                helper.setLongPref(nextShow, cur + 25 * 1000);
            }
        } catch (Exception ex) {
        }

        super.onAdClosed();
    }

}
