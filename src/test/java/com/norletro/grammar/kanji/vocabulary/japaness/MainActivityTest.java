/*
 * Tests MainActivity's Cat list and the ListTestsActivity it opens on a tap, the offline toast,
 * the rate and exit dialogs, and the share, pro and favourite menu items. Each test builds a fresh
 * activity with setupActivity.
 */
package com.norletro.grammar.kanji.vocabulary.japaness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.norletro.grammar.kanji.vocabulary.japaness.entities.Cat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsCategoriesAndOpensTheTappedOne() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = activity.findViewById(R.id.list_cats);
        // The activity lists 25 Cat rows.
        assertEquals(25, list.getAdapter().getCount());
        assertEquals("JLPT N5 Grammar", ((Cat) list.getAdapter().getItem(0)).getTitle());

        // Position 5 opens cat_id 2 titled "JLPT N4 Grammar", so list positions are not Cat ids.
        shadowOf(list).performItemClick(5);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListTestsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2L, started.getLongExtra("cat_id", -1));
        assertEquals("JLPT N4 Grammar", started.getStringExtra("title"));
    }

    @Test
    public void offlineTapOnlyToasts() {
        // Offline is set before the activity starts, so a tap only shows the toast.
        Fixtures.goOffline();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf((ListView) activity.findViewById(R.id.list_cats)).performItemClick(0);
        assertEquals("Please Connect Internet to load test!", Fixtures.latestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateDialogOpensStorePageAndBackDialogCancelFinishes() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The fab opens the rate dialog. Its positive button starts a store-details intent for the
        // app's own package.
        activity.findViewById(R.id.fab).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dialog button clicks reach their listeners through posted messages, so the looper must
        // run before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Back opens the exit dialog instead of finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The negative button of that dialog finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareAndProMenus() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Share starts a chooser; the wrapped intent's text ends with the store page of this
        // package.
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith(" https://play.google.com/store/apps/details?id=" + activity.getPackageName()));

        // With isPro false, the pro item opens the store page of the pro package.
        shadowOf(activity).clickMenuItem(R.id.pro);
        assertEquals("market://details?id=com.norletro.grammar.kanji.vocabulary.japanesspro",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Favourite opens ListLessonsActivity with cat_id 0.
        shadowOf(activity).clickMenuItem(R.id.favorite);
        Intent favourites = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListLessonsActivity.class.getName(), favourites.getComponent().getClassName());
        assertEquals(0L, favourites.getLongExtra("cat_id", -1));
    }
}
