package com.norletro.grammar.kanji.vocabulary.japaness.helper;

/**
 * Formats audio times for the player's labels.
 */
public class Utilities {
    /** "m:ss", or "h:mm:ss" from one hour on, e.g. 5000 gives "0:05" and 3661000 "1:01:01". */
    public String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / 3600000;
        long minutes = milliseconds % 3600000 / 60000;
        long seconds = milliseconds % 60000 / 1000;
        if (hours > 0) return String.format("%d:%02d:%02d", hours, minutes, seconds);
        return String.format("%d:%02d", minutes, seconds);
    }
}
