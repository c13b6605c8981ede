/*
 * Tests ListTestsActivity through open, which passes a Cat id and the title "JLPT N5 Grammar". A
 * cached tests_<cat>.jar lets the screen list tests without a download, and each row is titled
 * "<title> - Lesson <n>". result inserts TestResult rows so the history case can check the
 * in-progress mark, the history button, the newest-first dialog and the intent that opens a stored
 * attempt. DownloadTest and MainTestActivityTest reuse open.
 */
package com.norletro.grammar.kanji.vocabulary.japaness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norletro.grammar.kanji.vocabulary.japaness.entities.TestResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class ListTestsActivityTest {

    static ListTestsActivity open(long catId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListTestsActivity.class)
                .putExtra("cat_id", catId).putExtra("title", "JLPT N5 Grammar");
        // setup runs the activity through create, start and resume, so the list is bound before
        // open returns.
        return Robolectric.buildActivity(ListTestsActivity.class, intent).setup().get();
    }

    @Test
    public void listsCachedTests() throws Exception {
        // The file name carries Cat id 3; two entries give two rows.
        Fixtures.cache("tests_3.jar", "[{\"id\":5},{\"id\":6}]");
        ListView list = open(3).findViewById(R.id.listTests);
        assertEquals(2, list.getAdapter().getCount());
        // Index 0 becomes "Lesson 1": rows are numbered from one.
        assertEquals("JLPT N5 Grammar - Lesson 1", list.getAdapter().getItem(0));
        assertEquals("JLPT N5 Grammar - Lesson 2", list.getAdapter().getItem(1));
    }

    @Test
    public void emptyCategoryShowsNoTest() throws Exception {
        Fixtures.cache("tests_3.jar", "[]");
        // An empty array shows the no_test view.
        assertEquals(View.VISIBLE, open(3).findViewById(R.id.no_test).getVisibility());
    }

    @Test
    public void lessonsMenuOpensTheCategorysLessons() {
        ListTestsActivity activity = open(7);
        shadowOf(activity).clickMenuItem(R.id.lessons);
        Intent lessons = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListLessonsActivity.class.getName(), lessons.getComponent().getClassName());
        // The Cat id passes through unchanged to the lessons screen.
        assertEquals(7L, lessons.getLongExtra("cat_id", -1));
    }

    /**
     * Inserts one attempt. A score of -1 marks it unfinished, answers is an empty JSON object, and
     * the date is parsed in the default time zone with the same pattern the history dialog shows.
     */
    static TestResult result(String testId, int score, String date) throws Exception {
        TestResult result = new TestResult();
        result.setTestId(testId);
        result.setAnswers("{}");
        result.setResult(score);
        result.setUpdated_at(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date));
        App.getInstance().getDaoSession().getTestResultDao().insert(result);
        return result;
    }

    @Test
    public void historyListsFinishedAttemptsNewestFirstAndOpensOne() throws Exception {
        // Test 5 gets two finished attempts (50 and 80) and one unfinished one; test 6 gets only
        // an unfinished one.
        result("5", 50, "2026-12-01 09:00");
        TestResult newest = result("5", 80, "2026-12-02 10:30");
        result("5", -1, "2026-12-03 11:00");
        result("6", -1, "2026-12-03 11:00");
        Fixtures.cache("tests_3.jar", "[{\"id\":5},{\"id\":6}]");
        ListTestsActivity activity = open(3);
        ListView list = activity.findViewById(R.id.listTests);
        // getView is called directly to build row 1 (test 6): it has no finished attempt and has
        // an unfinished one.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, second.findViewById(R.id.history).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.in_progress).getVisibility());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, first.findViewById(R.id.history).getVisibility());

        first.findViewById(R.id.history).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter rows = dialog.getListView().getAdapter();
        // The unfinished attempt of test 5 is left out, which leaves its two finished ones.
        assertEquals(2, rows.getCount());
        // Each row reads "<date> (<score>%)", newest first.
        assertEquals("2026-12-02 10:30 (80%)", rows.getItem(0));
        assertEquals("2026-12-01 09:00 (50%)", rows.getItem(1));

        shadowOf(dialog).clickOnItem(0);
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainTestActivity.class.getName(), review.getComponent().getClassName());
        assertTrue(review.getBooleanExtra("history", false));
        // The review intent carries the stored row id of the chosen attempt.
        assertEquals((long) newest.getId(), review.getLongExtra("resultId", 0));
    }
}
