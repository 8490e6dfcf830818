/*
 * Maps a reading, given as an int or as decimal-integer text, to an AirLevel band.
 */
package com.velberia.airpurifier.weather;

public class AirQualityUtils {

    public static AirLevel levelFromString(String levelValue) {
        int value;
        try {
            // Null, blank or decimal text such as "35.5" throws here and maps to NONE.
            value = Integer.parseInt(levelValue);
        } catch (NumberFormatException e) {
            return AirLevel.NONE;
        }

        return levelFromValue(value);
    }


    public static AirLevel levelFromValue(int value) {
        // The bands are half-open: 0–34 GREAT, 35–74 GOOD, 75–114 MILD, 115–149 MODERATE, 150–249
        // SEVERE, 250 and above SERIOUS, so 35 gives GOOD.
        if (value < 0) {
            return AirLevel.NONE;
        }
        else if (value < 35) {
            return AirLevel.GREAT;
        }
        else if (value < 75) {
            return AirLevel.GOOD;
        }
        else if (value < 115) {
            return AirLevel.MILD;
        }
        else if (value < 150) {
            return AirLevel.MODERATE;
        }
        else if (value < 250) {
            return AirLevel.SEVERE;
        }
        else {
            return AirLevel.SERIOUS;
        }
    }
}
