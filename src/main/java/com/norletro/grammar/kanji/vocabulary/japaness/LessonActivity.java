/*
 * Loads one Lesson by the long extra "id" through the Lesson DAO, then titles the screen with it
 * and renders its content as HTML. The like menu item shows the stored liked flag, and a tap flips
 * the flag and writes it back through the same DAO. If no row matches the id, the screen stays
 * empty and the like item falls through to the default handling.
 */
package com.norletro.grammar.kanji.vocabulary.japaness;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.norletro.grammar.kanji.vocabulary.japaness.entities.Lesson;
import com.norletro.grammar.kanji.vocabulary.japaness.entities.LessonDao;

/**
 * Shows one stored lesson, opened with its id in the extra "id". The like action adds it to or
 * removes it from the favourite lessons.
 */
public class LessonActivity extends AppCompatActivity {

    LessonDao lessonDao;
    Lesson lesson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        lessonDao = ((App) getApplication()).getDaoSession().getLessonDao();
        // A missing extra gives id 0, and loadByRowId returns null when no row matches.
        lesson = lessonDao.loadByRowId(getIntent().getLongExtra("id", 0));
        // Without a lesson the screen is left blank, which is why both menu handlers also check
        // lesson for null.
        if (lesson == null) return;
        setTitle(lesson.getTitle());
        ((TextView) findViewById(R.id.content)).setText(Html.fromHtml(lesson.getContent()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lesson, menu);
        // liked can be null, as for a lesson inserted without setting it; Boolean.TRUE.equals
        // counts null as not liked.
        menu.findItem(R.id.like).setChecked(lesson != null && Boolean.TRUE.equals(lesson.getLiked()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.like && lesson != null) {
            // The new flag is the opposite of the item's check, which onCreateOptionsMenu seeded
            // from the stored flag. For example, an unchecked item gives true, the row is updated,
            // and the check then follows the stored value.
            lesson.setLiked(!item.isChecked());
            lessonDao.update(lesson);
            item.setChecked(lesson.getLiked());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
