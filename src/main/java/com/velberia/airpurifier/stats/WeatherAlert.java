/*
 * One weather alert for a city as WeatherManager fills it from the feed. level is a clamped index
 * into the alert-level descriptions, and toString gives a multi-line dump for logs.
 */
package com.velberia.airpurifier.stats;

public class WeatherAlert {

    public String levelDescribe;
    public int level;
    public String simpleDescribe;
    public String detailDescribe;
    public String publishTime;
    public String expiredTime;
    public String title;

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("{").append("\nlevelDescribe: ").append(levelDescribe)
                .append("\nlevel: ").append(level).append("\nsimpleDescribe: ").append(simpleDescribe)
                .append("\npublishTime: ").append(publishTime).append("\nexpiredTime: ").append(expiredTime)
                .append("\ntitle: ").append(title).append("\ndetailDescribe: ").append(detailDescribe)
                .append("\n}");
        return sb.toString();
    }
}
