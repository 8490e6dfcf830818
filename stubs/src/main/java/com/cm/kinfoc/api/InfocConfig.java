/*
 * Stand-in for the maker's reporting (kinfoc) configuration.
 */
package com.cm.kinfoc.api;

public abstract class InfocConfig {
    private static InfocConfig instance;

    public static void init(InfocConfig config) {
        instance = config;
    }
}
