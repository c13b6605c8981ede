/*
 * Launches ResultActivity under Robolectric with 2 of 3 answers correct, checks the counts shown
 * at once, then idles the main looper so the animated percentage settles.
 */
package com.norletro.grammar.kanji.vocabulary.japaness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    @Test
    public void showsCountsAndAnimatedPercentage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("correct", 2).putExtra("total", 3);
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        assertEquals("3", ((TextView) activity.findViewById(R.id.total)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.correct)).getText().toString());
        // Mistakes are expected as total minus correct: 3 - 2 = 1.
        assertEquals("1", ((TextView) activity.findViewById(R.id.mistake)).getText().toString());

        // Runs main-looper tasks due within 3 seconds; read earlier, the percentage could still be
        // mid-animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // 2/3 is 66.7%; expecting "66%" means the fraction is dropped, not rounded to 67.
        assertEquals("66%", ((TextView) activity.findViewById(R.id.result)).getText().toString());
    }
}
