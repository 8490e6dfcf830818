/*
 * Rebuilds a whole PushNotificationData from a Parcel, including its nested title, content, button
 * and action objects. Each nested object is unparcelled through its own class's loader. The
 * interface methods forward to the typed helpers, and the read order here must match the order the
 * fields were written.
 */
package com.velberia.airpurifier.service.push;

import android.os.Parcel;
import android.os.Parcelable;

final class PushDataCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return readPushData(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newPushDataArray(size);
    }

    /**
     * Strings and nested parcelables come first, then the id, then the four timing longs (time
     * type, notify time, expiry, auto-cancel delay), then the report fields. Any nested object
     * written as null comes back null; later code tolerates that for content, button and action
     * but not for title.
     */
    public PushNotificationData readPushData(Parcel pushData) {
        PushNotificationData pushNotificationData = new PushNotificationData();
        pushNotificationData.icon = pushData.readString();
        pushNotificationData.smallIcon = pushData.readString();
        pushNotificationData.title = (PushNotificationData.TextViewStyle) pushData.readParcelable(
                PushNotificationData.TextViewStyle.class.getClassLoader());
        pushNotificationData.content = (PushNotificationData.TextViewStyle) pushData.readParcelable(
                PushNotificationData.TextViewStyle.class.getClassLoader());
        pushNotificationData.button = (PushNotificationData.ButtonStyle) pushData.readParcelable(
                PushNotificationData.ButtonStyle.class.getClassLoader());
        pushNotificationData.action = (PushNotificationData.ActionData) pushData.readParcelable(
                PushNotificationData.ActionData.class.getClassLoader());
        pushNotificationData.id = pushData.readInt();
        pushNotificationData.notifyTimeType = pushData.readLong();
        pushNotificationData.notifyTime = pushData.readLong();
        pushNotificationData.expireTime = pushData.readLong();
        pushNotificationData.autoCancelDuration = pushData.readLong();
        pushNotificationData.reportId = pushData.readInt();
        pushNotificationData.reportInfocKey = pushData.readString();
        return pushNotificationData;
    }

    public PushNotificationData[] newPushDataArray(int size) {
        return new PushNotificationData[size];
    }
}
