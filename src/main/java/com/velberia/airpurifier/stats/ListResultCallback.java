/*
 * Callback that hands over an integer result code with a raw, untyped List.
 */
package com.velberia.airpurifier.stats;

import java.util.List;

public interface ListResultCallback {
    void onResult(int result, List data);
}
