/*
 * Stand-in for the maker's reporting (kinfoc) environment.
 */
package com.cm.kinfoc.api;

public abstract class InfocEnv {
    private static InfocEnv instance;

    public static void init(InfocEnv env) {
        instance = env;
    }
}
