package com.norletro.grammar.kanji.vocabulary.japaness;

/**
 * Build settings of the free app.
 */
public class AppConfig {
    /**
     * Base URL of the content server (tests, questions, media and lessons). It points at this
     * machine unless the "server.link" system property names another.
     */
    public static String SERVER_LINK = System.getProperty("server.link", "http://localhost:8080");

    /** This is the free app: ads show and the pro menu item opens the pro app. */
    public static final boolean isPro = false;

    /** An ad click that kept the user away longer than this many milliseconds hides popups longer. */
    public static long TIME_AD = 10000;

    /** How long popups stay hidden after such a click, in steps of 600 seconds. */
    public static final int HIDE_AD = 2;
}
