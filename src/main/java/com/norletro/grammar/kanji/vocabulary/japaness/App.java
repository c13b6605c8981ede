/*
 * Opens the SQLite database "japaness-db" once, when the process starts, and keeps one DaoSession
 * that screens reach through getInstance() or getApplication(). Static helpers add an AdView to a
 * screen's ad_container and load an interstitial that shows itself once loaded. Both kinds of ad
 * report to AdHelper: banners pass the flag true and popups pass false.
 */
package com.norletro.grammar.kanji.vocabulary.japaness;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.norletro.grammar.kanji.vocabulary.japaness.entities.DaoMaster;
import com.norletro.grammar.kanji.vocabulary.japaness.entities.DaoSession;
import com.norletro.grammar.kanji.vocabulary.japaness.helper.AdHelper;
import com.norletro.grammar.kanji.vocabulary.japaness.helper.TrungstormsixHelper;

/**
 * Holds the database session and loads the AdMob banners and popups of every screen.
 */
public class App extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    private static App instance;
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DaoMaster.DevOpenHelper openHelper = new DaoMaster.DevOpenHelper(this, "japaness-db");
        // A single session is opened at start-up and returned to every caller of getDaoSession.
        // DevOpenHelper creates the tables from the generated DaoMaster.
        daoSession = new DaoMaster(openHelper.getWritableDb()).newSession();
    }

    public static App getInstance() {
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /** Puts a banner into the ad container of the activity's layout. */
    public static void _loadBanner(Activity activity, TrungstormsixHelper helper) {
        _addBanner((ViewGroup) activity.findViewById(R.id.ad_container), activity);
    }

    /** Puts a banner into the ad container of a fragment's layout. */
    public static void _loadBannerFragment(View rootView, Activity activity) {
        _addBanner((ViewGroup) rootView.findViewById(R.id.ad_container), activity);
    }

    /**
     * Both banner entry points end here. The layout must contain a ViewGroup with id ad_container,
     * and the view is added to it before its ad request is made.
     */
    private static void _addBanner(ViewGroup container, Activity activity) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId("YOUR_ADMOB_BANNER_ID");
        adView.setAdListener(new AdHelper(activity, true));
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** Loads an AdMob interstitial and shows it once loaded. */
    public static void loadAdmobPopup(Activity activity) {
        final InterstitialAd interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
        // The subclass shows the interstitial as soon as it has loaded and then lets AdHelper's
        // own onAdLoaded run. The false flag marks this ad as a popup rather than a banner.
        interstitial.setAdListener(new AdHelper(activity, false) {
            @Override
            public void onAdLoaded() {
                interstitial.show();
                super.onAdLoaded();
            }
        });
        interstitial.loadAd(new AdRequest.Builder().build());
    }
}
