package com.galbemex.util;

/**
 * Text helpers for titles that must fit a narrow bar.
 */
public class TextUtil {

    /**
     * Keeps at most max characters; a longer text is cut there and ends with "...".
     */
    public static String ellipsize(String text, int max) {
        if (text == null || text.length() <= max) {
            return text;
        }
        return text.substring(0, max) + "...";
    }
}
