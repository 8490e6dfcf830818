/*
 * Holds one score_detail row as read back by ScoreDao.queryDetails. Only some fields have getters,
 * and toString prints just the category, creation time and amount for logging.
 */
package com.velberia.airpurifier.score;

import java.text.SimpleDateFormat;
import java.util.Date;

// 一次积分记录，例如用户一次积分获得
public class ScoreItem {

    private int id;
    private ScoreCategory category;
    /**
     * Milliseconds since the epoch, as written from System.currentTimeMillis by the ScoreManager
     * record methods.
     */
    private long createAt;
    private long expireDate;// 此次积分的过期时间
    private int amount;// 此次积分的分数
    private String deviceId;
    private String remark;
    private ScoreStatus status; // 积分记录的状态

    public void setId(int id) {
        this.id = id;
    }

    public ScoreCategory getCategory() {
        return category;
    }

    public void setCategory(ScoreCategory category) {
        this.category = category;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setExpireDate(long expireDate) {
        this.expireDate = expireDate;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(ScoreStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        Date date = new Date();
        date.setTime(createAt);
        // A SimpleDateFormat built with no pattern uses the default locale's short date and time
        // style, so the text differs by device.
        String createDate = new SimpleDateFormat().format(date);
        // The category prints as its enum constant name.
        return String.format("===scoreItem:===" + "\n" +
                        "    category: %s" + "\n" +
                        "    createAt:%s" + "\n" +
                        "    amount:%s" + "\n" +
                        "=============",
                category, createDate, amount);
    }
}
