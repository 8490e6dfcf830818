package com.galbemex.util;

/**
 * Text helpers for titles and labels.
 */
public class TextUtil {

    /**
     * Cuts text longer than maxLength characters to its first maxLength characters plus "...".
     * Null stays null.
     */
    public static String ellipsize(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength) + "...";
    }
}
