/*
 * Plain holder for one air-quality band: its name, value range, color, level, score, description
 * and rank.
 */
package com.galbemex.widget;

import com.velberia.airpurifier.weather.AirLevel;

/**
 * 空气质量: 数据结构
 */
public class AirQualityData {

    String name;
    int minValue;
    int maxValue;
    int color;
    AirLevel level;
    int score;
    String description;
    int rank;
}
