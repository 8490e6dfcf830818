/*
 * Callback handed a raw, untyped List as its result.
 */
package com.velberia.airpurifier.stats;

import java.util.List;

public interface ListCallback
{
    void onResult(final List result);
}
