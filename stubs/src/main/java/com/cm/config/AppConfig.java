/*
 * Stand-in for the maker's build configuration (com.cm.config), which no registry serves.
 */
package com.cm.config;

public class AppConfig {
    public static final boolean DEBUG = false;
    public static final boolean DEV_MODE = false;
}
