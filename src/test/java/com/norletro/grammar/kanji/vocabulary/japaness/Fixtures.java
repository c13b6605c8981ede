/*
 * Shared helpers for the Robolectric tests. TEST_JSON is the test body that MainTestActivityTest
 * caches as 5.jar; its correct answers are a, d and e. One explaination is null and one is empty,
 * and only the second group has audio. cache writes content where the app keeps downloads,
 * latestToast reads the text of the app's custom toast view, and goOffline makes the app see no
 * network.
 */
package com.norletro.grammar.kanji.vocabulary.japaness;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Shared test data and steps. */
class Fixtures {
    /** A test of two groups: two questions (answers a or b, c or d), and one (e or f) with audio. */
    static final String TEST_JSON = "{\"groups\":["
            + "{\"id\":1,\"text\":\"Read\",\"audio\":null,\"image\":null,\"questions\":["
            + "{\"id\":11,\"question\":\"Q1\",\"answers\":[\"a\",\"b\"],\"correct\":\"a\",\"explaination\":\"Because a.\"},"
            + "{\"id\":12,\"question\":\"Q2\",\"answers\":[\"c\",\"d\"],\"correct\":\"d\",\"explaination\":null}]},"
            + "{\"id\":2,\"text\":\"More\",\"audio\":\"http://localhost/2.mp3\",\"image\":null,\"questions\":["
            + "{\"id\":21,\"question\":\"Q3\",\"answers\":[\"e\",\"f\"],\"correct\":\"e\",\"explaination\":\"\"}]}]}";

    /**
     * Overwrites the file with UTF-8 bytes. The fresh modification time keeps it inside the
     * twelve-hour window that HelperRulesTest checks.
     */
    static void cache(String fileName, String text) throws IOException {
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), fileName).toPath(),
                text.getBytes(StandardCharsets.UTF_8));
    }

    static String latestToast() {
        // Toasts use a custom view, so the text is read from its R.id.text rather than from the
        // toast itself. This fails if no toast has been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app's connectivity checks read as offline;
        // MainActivityTest and HelperRulesTest rely on it.
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
