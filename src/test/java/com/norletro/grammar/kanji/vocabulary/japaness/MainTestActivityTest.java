package com.norletro.grammar.kanji.vocabulary.japaness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.norletro.grammar.kanji.vocabulary.japaness.entities.TestResult;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTestActivityTest {

    static ActivityController<MainTestActivity> open(Intent extras) throws Exception {
        Fixtures.cache("5.jar", Fixtures.TEST_JSON);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTestActivity.class)
                .putExtra("test_id", 5L).putExtras(extras);
        return Robolectric.buildActivity(MainTestActivity.class, intent).setup();
    }

    /** Clicks option `option` of question `question` in group `group`'s page. */
    static void answer(MainTestActivity activity, int group, int question, int option) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (FragmentPagerItem.getPosition(page.getArguments()) != group) continue;
            ViewGroup questions = page.getView().findViewById(R.id.questions);
            RadioGroup options = questions.getChildAt(question).findViewById(R.id.answes);
            options.getChildAt(option).performClick();
        }
    }

    static List<TestResult> results() {
        return App.getInstance().getDaoSession().getTestResultDao().loadAll();
    }

    @Test
    public void finishedTestShowsResultAndStoresScore() throws Exception {
        ActivityController<MainTestActivity> controller = open(new Intent());
        MainTestActivity activity = controller.get();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.container)).getAdapter().getCount());

        answer(activity, 0, 0, 0);
        answer(activity, 0, 1, 0);
        answer(activity, 1, 0, 0);
        activity.findViewById(R.id.fab).performClick();

        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("correct", -1));
        assertEquals(3, result.getIntExtra("total", -1));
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
        assertEquals(-1, results().get(0).getResult());

        Fixtures.cache("tests_3.jar", "[{\"id\":5}]");
        ListView list = ListTestsActivityTest.open(3).findViewById(R.id.listTests);
        shadowOf(list).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unfinished test", shadowOf(dialog).getTitle().toString());
        assertEquals("Continue", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Start again", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }
}
