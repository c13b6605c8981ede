/*
 * Checks TrungstormsixHelper's file cache and ad timing on a bare activity. Cached files read as
 * "" once they are older than twelve hours. After a popup closes, AdHelper stores the next allowed
 * popup time in the "lastclickad" pref: 25 s later normally, or HIDE_AD steps of 600 s when the
 * user was away longer than TIME_AD. Going offline turns off both banners and popups.
 */
package com.norletro.grammar.kanji.vocabulary.japaness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norletro.grammar.kanji.vocabulary.japaness.helper.AdHelper;
import com.norletro.grammar.kanji.vocabulary.japaness.helper.TrungstormsixHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own activity and helper.
     */
    Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    TrungstormsixHelper helper = new TrungstormsixHelper(activity);

    /** The next allowed popup time, less the time before the close: wait plus at most the call's own time. */
    void assertHeldFor(long wait, long before) {
        // The stored next-popup time minus the time read just before the close call.
        long held = helper.getLongPref("lastclickad") - before;
        // The one-second margin covers the time the close call itself takes.
        assertTrue(held + " after " + wait, held >= wait && held <= wait + 1000);
    }

    @Test
    public void readFromFileKeepsTwelveHours() throws Exception {
        // A file that was never written reads as an empty string, not as an error.
        assertEquals("", helper.readFromFile("missing.jar"));
        helper.writeToFile("[{\"id\":5}]", "tests_3.jar");
        assertEquals("[{\"id\":5}]", helper.readFromFile("tests_3.jar"));
        File file = new File(activity.getFilesDir(), "tests_3.jar");
        // Back-dating by 13 hours puts the file past the twelve-hour limit, so it reads as ""
        // again.
        file.setLastModified(System.currentTimeMillis() - 13 * 3600 * 1000L);
        assertEquals("", helper.readFromFile("tests_3.jar"));
    }

    @Test
    public void closedPopupHoldsTheNextOne() throws Exception {
        AdHelper popup = new AdHelper(activity, false);
        assertTrue(helper.isShowPopup());
        long before = System.currentTimeMillis();
        popup.onAdClosed();
        assertFalse(helper.isShowPopup());
        assertHeldFor(25000, before);

        // Leaving the app and closing at once is far shorter than TIME_AD's 10000 ms, so the hold
        // stays at 25 s.
        popup.onAdLeftApplication();
        before = System.currentTimeMillis();
        popup.onAdClosed(); // back within TIME_AD
        assertHeldFor(25000, before);

        long timeAd = AppConfig.TIME_AD;
        // With TIME_AD at 5 ms, the 10 ms sleep makes the time away count as long. The static
        // value is restored in finally so that later tests see 10000.
        AppConfig.TIME_AD = 5;
        try {
            Thread.sleep(10);
            before = System.currentTimeMillis();
            popup.onAdClosed(); // away longer than TIME_AD
            // 2 × 600000 gives a hold of 1200000 ms, twenty minutes.
            assertHeldFor(AppConfig.HIDE_AD * 600000L, before);
        } finally {
            AppConfig.TIME_AD = timeAd;
        }
    }

    @Test
    public void noAdsOffline() {
        Fixtures.goOffline();
        // Both banners and popups are refused once offline.
        assertFalse(helper.isShowAd());
        assertFalse(helper.isShowPopup());
    }
}
