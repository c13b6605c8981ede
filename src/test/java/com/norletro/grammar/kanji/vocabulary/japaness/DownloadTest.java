/*
 * Runs the app's download paths against a ContentServer that serves files from stubs/server/data
 * on a port picked when it starts. SERVER_LINK is pointed at that server before each test and
 * restored afterwards. Downloads finish off the main thread, so waitFor polls a condition while
 * draining the main looper, and asked counts the server's recorded requests per path. The cases
 * cover the cached test list, a test with its image and audio, an unknown test, lessons fetched
 * once and reused, and unknown lessons.
 */
package com.norletro.grammar.kanji.vocabulary.japaness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.norletro.grammar.kanji.vocabulary.japaness.helper.TrungstormsixHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/** The download jobs, through the content server stand-in started on a free port. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    ContentServer server;
    /**
     * Read when the field is initialised, before startServer replaces the static value, so
     * stopServer can restore it for later tests in the same JVM.
     */
    String serverLink = AppConfig.SERVER_LINK;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the system for any free port; getPort then reports the one actually bound.
        server = new ContentServer(0, Paths.get("stubs/server/data"));
        AppConfig.SERVER_LINK = "http://localhost:" + server.getPort();
    }

    @After
    public void stopServer() {
        server.stop();
        AppConfig.SERVER_LINK = serverLink;
    }

    /**
     * Up to 500 rounds of 20 ms, roughly ten seconds. Each round first runs what is posted to the
     * main looper so that callbacks from finished downloads can update the views.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more so that a timeout fails with an assertion rather than passing
        // silently.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Counts the requests recorded with exactly this path.
     */
    int asked(String path) {
        return Collections.frequency(server.requests, path);
    }

    /**
     * Reads a file from the app's files directory as UTF-8; it throws if the file is missing.
     */
    static String cached(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void testListIsDownloadedAndCached() throws Exception {
        final ListView list = ListTestsActivityTest.open(3).findViewById(R.id.listTests);
        // The server lists two tests for Cat 3.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Index 1 is titled "Lesson 2", so rows are numbered from one after the title passed by
        // open.
        assertEquals("JLPT N5 Grammar - Lesson 2", list.getAdapter().getItem(1));
        // The server's list body is cached verbatim as tests_3.jar.
        assertEquals("[{\"id\":101,\"cat_id\":3},{\"id\":102,\"cat_id\":3}]", cached("tests_3.jar"));
    }

    @Test
    public void testIsDownloadedWithItsImageAndAudio() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTestActivity.class).putExtra("test_id", 101L);
        MainTestActivity activity = Robolectric.buildActivity(MainTestActivity.class, intent).setup().get();
        final ViewPager pager = activity.findViewById(R.id.container);
        waitFor(() -> pager.getAdapter().getCount() == 2);
        // The whole test body is cached under its id, as 101.jar.
        assertTrue(cached("101.jar").contains("\"id\":1002"));
        // as the device draws the page, Ion starts the image's load
        activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.image)
                .draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // The image must have been fetched exactly once.
        waitFor(() -> asked("/files/kanji.png") == 1);

        // This is the local file that the second page's audio is saved to, under a name unlike the
        // server's listening.wav.
        final File audio = new File(TrungstormsixHelper.getFileDir(activity), "1002.mp3");
        // Gives the shadow player a 5000 ms duration for that path, so playback can be prepared
        // once the file exists.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        long now = SystemClock.uptimeMillis();
        View play = activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.btnPlay);
        // Playback is triggered by a bare touch-down event on the play button.
        play.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // a second tap while the download runs starts no other download
        play.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The wait ends only when the local file has reached the full size of the served file.
        final long size = Files.size(Paths.get("stubs/server/data/files/listening.wav"));
        waitFor(() -> audio.length() == size);
        // Both taps together produced a single download.
        assertEquals(1, asked("/files/listening.wav"));
    }

    @Test
    public void testNotFoundShowsNoQuestionInPlaceOfNext() throws Exception {
        // No test 999 is served.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTestActivity.class).putExtra("test_id", 999L);
        MainTestActivity activity = Robolectric.buildActivity(MainTestActivity.class, intent).setup().get();
        // The dialog shown while the download runs; its dismissal marks the end of the attempt.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // The failed request is not retried.
        assertEquals(1, asked("/test/999"));
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_question).getVisibility());
    }

    @Test
    public void lessonsAreDownloadedOnceInTwoDays() throws Exception {
        Robolectric.setupActivity(MainActivity.class); // stores the categories
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListLessonsActivity.class).putExtra("cat_id", 3L);
        final ListView list = Robolectric.buildActivity(ListLessonsActivity.class, intent).setup().get()
                .findViewById(R.id.listLessons);
        // The two lessons served for Cat 3 are listed and stored in the Lesson table.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, App.getInstance().getDaoSession().getLessonDao().count());

        // A second screen for the same Cat shows the stored rows without waiting, and the server
        // has still been asked only once.
        final ListView again = Robolectric.buildActivity(ListLessonsActivity.class, intent).setup().get()
                .findViewById(R.id.listLessons);
        assertEquals(2, again.getAdapter().getCount());
        assertEquals(1, asked("/lessons/list/3"));
    }

    @Test
    public void lessonsNotFoundStoreNothing() throws Exception {
        // Stores the Cat rows, as in the test above.
        Robolectric.setupActivity(MainActivity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListLessonsActivity.class).putExtra("cat_id", 12L);
        Robolectric.buildActivity(ListLessonsActivity.class, intent).setup();
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals(1, asked("/lessons/list/12"));
        // The failed fetch leaves the Lesson table empty.
        assertEquals(0, App.getInstance().getDaoSession().getLessonDao().count());
    }
}
