package com.norletro.grammar.kanji.vocabulary.japaness;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListTestsActivityTest {

    static ListTestsActivity open(long catId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListTestsActivity.class)
                .putExtra("cat_id", catId).putExtra("title", "JLPT N5 Grammar");
        return Robolectric.buildActivity(ListTestsActivity.class, intent).setup().get();
    }

    @Test
    public void listsCachedTests() throws Exception {
        Fixtures.cache("tests_3.jar", "[{\"id\":5},{\"id\":6}]");
        ListView list = open(3).findViewById(R.id.listTests);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("JLPT N5 Grammar - Lesson 1", list.getAdapter().getItem(0));
        assertEquals("JLPT N5 Grammar - Lesson 2", list.getAdapter().getItem(1));
    }

    @Test
    public void emptyCategoryShowsNoTest() throws Exception {
        Fixtures.cache("tests_3.jar", "[]");
        assertEquals(View.VISIBLE, open(3).findViewById(R.id.no_test).getVisibility());
    }
}
