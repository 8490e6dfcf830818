/*
 * Stand-in for the maker's reporting (kinfoc) environment implementation.
 */
package com.cm.impl;

import com.cm.kinfoc.api.InfocEnv;

public class InfocEnvImpl extends InfocEnv {
}
