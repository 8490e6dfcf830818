/*
 * Mutable coupon record with a code, amount, points, expiry and a ScoreStatus that starts as
 * NORMAL; toString renders a JSON-like summary of it.
 */
package com.velberia.airpurifier.model;

import com.velberia.airpurifier.score.ScoreStatus;

public class CouponItem {

    private String code;
    private int amount;
    private int points;
    private long expiry;
    private long createTime;
    private long lastUsed;

    private ScoreStatus status = ScoreStatus.NORMAL;

    public CouponItem() {
        lastUsed = 0;
    }

    /**
     * Chains to the no-argument constructor first, then stamps createTime with the current
     * wall-clock milliseconds; the no-argument form leaves createTime at 0.
     */
    public CouponItem(String code, int amount) {
        this();
        this.code = code;
        this.amount = amount;
        createTime = System.currentTimeMillis();
    }

    public String getCode() {
        return code;
    }

    public ScoreStatus getStatus() {
        return status;
    }

    public void setStatus(ScoreStatus status) {
        this.status = status;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public long getExpiry() {
        return expiry;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    @Override
    public String toString() {
        // The summary leaves out expiry, createTime and lastUsed.
        return String.format("CouponItem{\"code\": %s; \"amount\": %s; \"points\":%s; \"status\": %s}",
                code, amount, points, status);
    }
}
