/*
 * Rebuilds PushNotificationData.TextViewStyle objects from a Parcel; the interface methods forward
 * to the typed helpers.
 */
package com.velberia.airpurifier.service.push;

import android.os.Parcel;
import android.os.Parcelable;

final class TextStyleCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readTextStyle(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newTextStyleArray(size);
    }

    /**
     * Reads text, color and size in that order, which must match how the parcel was written.
     * PushNotifier2.setTextStyle later ignores a color of 0 or a size outside 1 to 19.
     */
    public PushNotificationData.TextViewStyle readTextStyle(Parcel parcel) {
        PushNotificationData.TextViewStyle textViewStyle = new PushNotificationData.TextViewStyle();
        textViewStyle.text = parcel.readString();
        textViewStyle.textColor = parcel.readInt();
        textViewStyle.textSize = parcel.readInt();
        return textViewStyle;
    }

    public PushNotificationData.TextViewStyle[] newTextStyleArray(int size) {
        return new PushNotificationData.TextViewStyle[size];
    }
}
