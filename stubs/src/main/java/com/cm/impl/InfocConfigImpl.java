/*
 * Stand-in for the maker's reporting (kinfoc) configuration implementation.
 */
package com.cm.impl;

import com.cm.kinfoc.api.InfocConfig;

public class InfocConfigImpl extends InfocConfig {
}
