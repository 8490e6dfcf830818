/*
 * Callback that hands over an integer result code with a CouponItem.
 */
package com.velberia.airpurifier.stats;

import com.velberia.airpurifier.model.CouponItem;

public interface DeviceResultCallback {
    void onResult(int result, CouponItem couponItem);
}
