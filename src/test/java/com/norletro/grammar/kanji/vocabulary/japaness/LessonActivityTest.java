/*
 * Inserts a Lesson directly through the DAO and opens LessonActivity with its id. It checks the
 * title and the content with its HTML tags dropped. It then likes the lesson and checks that
 * ListLessonsActivity with cat_id 0 lists it as the only favourite. liked is left unset at insert,
 * so the first tap turns null into true.
 */
package com.norletro.grammar.kanji.vocabulary.japaness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norletro.grammar.kanji.vocabulary.japaness.entities.Lesson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LessonActivityTest {

    @Test
    public void showsLessonAndLikeAddsItToFavourites() {
        Lesson lesson = new Lesson();
        lesson.setId(40L);
        lesson.setCat_id(3L);
        lesson.setTitle("Particles");
        lesson.setIntro("wa and ga");
        lesson.setContent("<b>wa</b> marks the topic.");
        // The explicit id 40 lets the intent below name this row.
        App.getInstance().getDaoSession().getLessonDao().insert(lesson);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonActivity.class).putExtra("id", 40L);
        LessonActivity activity = Robolectric.buildActivity(LessonActivity.class, intent).setup().get();
        assertEquals("Particles", activity.getTitle().toString());
        // Html.fromHtml drops the b tags, so only the plain text is compared.
        assertEquals("wa marks the topic.", ((TextView) activity.findViewById(R.id.content)).getText().toString());

        // The click goes through onOptionsItemSelected; the item starts unchecked because liked is
        // null.
        shadowOf(activity).clickMenuItem(R.id.like);
        // cat_id 0 opens the favourite lessons, as the favourite menu of MainActivity does.
        Intent favourites = new Intent(RuntimeEnvironment.getApplication(), ListLessonsActivity.class).putExtra("cat_id", 0L);
        ListView list = Robolectric.buildActivity(ListLessonsActivity.class, favourites).setup().get()
                .findViewById(R.id.listLessons);
        // Only the liked lesson is listed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Particles", ((Lesson) list.getAdapter().getItem(0)).getTitle());
    }
}
