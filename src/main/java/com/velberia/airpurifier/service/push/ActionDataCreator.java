/*
 * Rebuilds PushNotificationData.ActionData objects from a Parcel for Android's Parcelable
 * machinery. The two interface methods only forward to the typed helpers below.
 */
package com.velberia.airpurifier.service.push;

import android.os.Parcel;
import android.os.Parcelable;

final class ActionDataCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readActionData(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newActionDataArray(size);
    }

    /**
     * Reads one int and then four strings in a fixed order. The Parcel must have been written in
     * exactly this order, or every later field shifts.
     */
    public PushNotificationData.ActionData readActionData(Parcel parcel) {
        PushNotificationData.ActionData actionData = new PushNotificationData.ActionData();
        actionData.actionType = parcel.readInt();
        actionData.activityName = parcel.readString();
        actionData.actionString = parcel.readString();
        actionData.uri = parcel.readString();
        actionData.extra = parcel.readString();
        return actionData;
    }

    public PushNotificationData.ActionData[] newActionDataArray(int size) {
        return new PushNotificationData.ActionData[size];
    }
}
