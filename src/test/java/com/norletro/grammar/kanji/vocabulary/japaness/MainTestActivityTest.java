/*
 * Tests MainTestActivity on the two-group test from Fixtures.TEST_JSON, which is cached as 5.jar
 * so no download runs. The helpers find a group's page by its FragmentPagerItem position, pick a
 * RadioButton by question and option index, and load the stored TestResult rows. The cases cover
 * scoring and the ResultActivity intent, unfinished attempts stored as -1 and offered again, the
 * next button, review colours and explanations, and audio with its time labels and player
 * lifecycle.
 */
package com.norletro.grammar.kanji.vocabulary.japaness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norletro.grammar.kanji.vocabulary.japaness.entities.TestResult;
import com.norletro.grammar.kanji.vocabulary.japaness.helper.TrungstormsixHelper;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTestActivityTest {

    /**
     * The cache is written before the activity is built so that it finds the test at start. The
     * caller's extras are added on top of test_id 5.
     */
    static ActivityController<MainTestActivity> open(Intent extras) throws Exception {
        Fixtures.cache("5.jar", Fixtures.TEST_JSON);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTestActivity.class)
                .putExtra("test_id", 5L).putExtras(extras);
        return Robolectric.buildActivity(MainTestActivity.class, intent).setup();
    }

    /**
     * Fragments are matched by their stored pager position rather than by list order; this returns
     * null if that page has not been created.
     */
    static View page(MainTestActivity activity, int group) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (FragmentPagerItem.getPosition(page.getArguments()) == group) return page.getView();
        }
        return null;
    }

    static RadioButton option(MainTestActivity activity, int group, int question, int option) {
        ViewGroup questions = page(activity, group).findViewById(R.id.questions);
        // The question's row is picked by child index, and its options are in R.id.answes.
        RadioGroup options = questions.getChildAt(question).findViewById(R.id.answes);
        return (RadioButton) options.getChildAt(option);
    }

    static void answer(MainTestActivity activity, int group, int question, int option) {
        option(activity, group, question, option).performClick();
    }

    static List<TestResult> results() {
        return App.getInstance().getDaoSession().getTestResultDao().loadAll();
    }

    @Test
    public void finishedTestShowsResultAndStoresScore() throws Exception {
        ActivityController<MainTestActivity> controller = open(new Intent());
        MainTestActivity activity = controller.get();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.container)).getAdapter().getCount());

        // Q1 gets a (correct), Q2 gets c (wrong, the answer is d) and Q3 gets e (correct), so 2 of
        // 3 are right.
        answer(activity, 0, 0, 0);
        answer(activity, 0, 1, 0);
        answer(activity, 1, 0, 0);
        activity.findViewById(R.id.fab).performClick();

        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("correct", -1));
        assertEquals(3, result.getIntExtra("total", -1));
        // The score is stored once the activity pauses and stops: 2 × 100 / 3 in integer division
        // gives 66.
        controller.pause().stop();
        assertEquals(1, results().size());
        assertEquals(66, results().get(0).getResult());
        assertEquals("5", results().get(0).getTestId());
    }

    @Test
    public void leftTestIsOfferedToContinueOrReset() throws Exception {
        MainTestActivity activity = open(new Intent()).get();
        answer(activity, 0, 0, 1);
        activity.onBackPressed();
        // Leaving by back with one answer stores an unfinished attempt as -1.
        assertEquals(-1, results().get(0).getResult());

        // The list screen now shows test 5, and tapping it offers the unfinished attempt.
        Fixtures.cache("tests_3.jar", "[{\"id\":5}]");
        ListView list = ListTestsActivityTest.open(3).findViewById(R.id.listTests);
        shadowOf(list).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unfinished test", shadowOf(dialog).getTitle().toString());
        assertEquals("Continue", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Start again", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void nextMovesToFirstUnansweredGroupAndToastsWhenNothingNew() throws Exception {
        MainTestActivity activity = open(new Intent()).get();
        ViewPager pager = activity.findViewById(R.id.container);
        View fab = activity.findViewById(R.id.fab);
        // With nothing answered, next only toasts.
        fab.performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Please answer all questions!", Fixtures.latestToast());

        // Group 0 is still missing Q2, so the pager stays on page 0 and a second toast appears.
        answer(activity, 0, 0, 0);
        fab.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(2, ShadowToast.shownToastCount());

        // Group 0 is complete, so next moves to group 1 without a toast.
        answer(activity, 0, 1, 0);
        fab.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, ShadowToast.shownToastCount());
        // Group 1 has no answer yet, so this press toasts again.
        fab.performClick();
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void unfinishedAttemptIsUpdatedNotInsertedTwice() throws Exception {
        ActivityController<MainTestActivity> first = open(new Intent());
        answer(first.get(), 0, 0, 0);
        first.get().onBackPressed();
        first.pause().stop().destroy();
        assertEquals(1, results().size());

        // Reopening the test picks up the stored attempt: the earlier answer 11→a is kept and 21→f
        // is added to the same row. Answers are keyed by question id and hold the option text.
        ActivityController<MainTestActivity> again = open(new Intent());
        answer(again.get(), 1, 0, 1);
        again.pause().stop();
        assertEquals(1, results().size());
        JSONObject answers = new JSONObject(results().get(0).getAnswers());
        assertEquals("a", answers.getString("11"));
        assertEquals("f", answers.getString("21"));
        // Q2 is still unanswered, so the result stays -1.
        assertEquals(-1, results().get(0).getResult());
    }

    @Test
    public void nothingStoredWithoutAnswersOrInHistory() throws Exception {
        // A run with no answers stores nothing, and so does a run in history mode even after
        // setAnswer is called.
        open(new Intent()).pause().stop();
        ActivityController<MainTestActivity> history = open(new Intent().putExtra("history", true));
        history.get().setAnswer(0, 0, "a", true);
        history.pause().stop();
        assertEquals(0, results().size());
    }

    @Test
    public void historyReviewMarksAnswers() throws Exception {
        // Stored answers: Q1 a (correct), Q2 c (wrong) and Q3 f.
        TestResult stored = ListTestsActivityTest.result("5", 33, "2026-12-02 10:30");
        stored.setAnswers("{\"11\":\"a\",\"12\":\"c\",\"21\":\"f\"}");
        App.getInstance().getDaoSession().getTestResultDao().update(stored);
        MainTestActivity activity = open(new Intent().putExtra("history", true).putExtra("resultId", stored.getId())).get();
        // The next button is hidden while reviewing.
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        int correct = activity.getResources().getColor(R.color.correct);
        int wrong = activity.getResources().getColor(R.color.wrong);

        RadioButton rightChoice = option(activity, 0, 0, 0);
        assertTrue(rightChoice.isChecked());
        assertEquals(correct, rightChoice.getCurrentTextColor());
        // The wrong choice c is drawn in the wrong colour, and the right option d in the correct
        // colour.
        RadioButton wrongChoice = option(activity, 0, 1, 0);
        assertTrue(wrongChoice.isChecked());
        assertEquals(wrong, wrongChoice.getCurrentTextColor());
        assertEquals(correct, option(activity, 0, 1, 1).getCurrentTextColor());

        ViewGroup questions = page(activity, 0).findViewById(R.id.questions);
        TextView explanation = questions.getChildAt(0).findViewById(R.id.explaination);
        // Q1's explanation is shown; Q2's explaination is null, so its view is gone.
        assertEquals(View.VISIBLE, explanation.getVisibility());
        assertEquals("Because a.", explanation.getText().toString());
        assertEquals(View.GONE, questions.getChildAt(1).findViewById(R.id.explaination).getVisibility());
    }

    @Test
    public void playStartsCachedAudioAndShowsTimesUntilLeft() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every shadow player that gets created, so the test can follow its state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<MainTestActivity> controller = open(new Intent());
        MainTestActivity activity = controller.get();
        // The cached audio file for group 2 exists, so pressing play starts no download. One byte
        // is enough because the shadow player reads only the media info registered below.
        File audio = new File(TrungstormsixHelper.getFileDir(activity), "2.mp3");
        Files.write(audio.toPath(), new byte[] {1});
        // A duration of 3661000 ms shows as "1:01:01".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(3661000, 0));

        View page = page(activity, 1);
        long now = SystemClock.uptimeMillis();
        page.findViewById(R.id.btnPlay).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowMediaPlayer player = players.get(players.size() - 1);
        // Running the looper clock 5005 ms advances playback to about 5000 ms, which shows as
        // "0:05".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5005));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals("1:01:01", ((TextView) page.findViewById(R.id.songTotalDurationLabel)).getText().toString());
        assertEquals("0:05", ((TextView) page.findViewById(R.id.songCurrentDurationLabel)).getText().toString());

        // leaving the page stops the updates; one player serves every resume and is released at the end
        controller.pause();
        // While paused, another 100 ms leaves the current-time label unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("0:05", ((TextView) page.findViewById(R.id.songCurrentDurationLabel)).getText().toString());
        controller.resume().pause().resume();
        // Repeated resume and pause cycles leave exactly one player not ended.
        assertEquals(1, players.stream().filter(p -> p.getState() != ShadowMediaPlayer.State.END).count());
        controller.pause().stop().destroy();
        // Destroying the activity ends every player.
        assertTrue(players.stream().allMatch(p -> p.getState() == ShadowMediaPlayer.State.END));
    }
}
