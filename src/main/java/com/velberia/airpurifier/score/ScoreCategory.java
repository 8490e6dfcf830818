/*
 * Kinds of score entries. Each is stored by ordinal, so reordering or inserting constants would
 * change how existing rows are read.
 */
package com.velberia.airpurifier.score;

public enum ScoreCategory {

    /**
     * 首次绑定设备获取积分
     */
    FIRST_BIND_DEVICE,

    /**
     * 打开app
     */
    OPEN_APPLICATION,

    /**
     * 开机使用空气净化器
     */
    USE_DEVICE,

    /**
     * 兑换优惠券
     */
    EXCHANGE_COUPON
}
