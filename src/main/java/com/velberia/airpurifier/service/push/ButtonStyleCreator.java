/*
 * Rebuilds PushNotificationData.ButtonStyle objects from a Parcel. The interface methods delegate
 * to typed helpers, which return them under the TextViewStyle type.
 */
package com.velberia.airpurifier.service.push;

import android.os.Parcel;
import android.os.Parcelable;

final class ButtonStyleCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readButtonStyle(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newButtonStyleArray(size);
    }

    /**
     * Fields are read in this order: text, color, size, nested ActionData, background. The nested
     * action is unparcelled with ActionData's class loader and comes back null if null was
     * written, which PushNotifier2 checks before wiring a click.
     */
    public PushNotificationData.TextViewStyle readButtonStyle(Parcel parcel) {
        PushNotificationData.ButtonStyle buttonStyle = new PushNotificationData.ButtonStyle();
        buttonStyle.text = parcel.readString();
        buttonStyle.textColor = parcel.readInt();
        buttonStyle.textSize = parcel.readInt();
        buttonStyle.action = (PushNotificationData.ActionData) parcel.readParcelable(PushNotificationData.ActionData.class.getClassLoader());
        buttonStyle.background = parcel.readString();
        return buttonStyle;
    }

    public PushNotificationData.TextViewStyle[] newButtonStyleArray(int size) {
        return new PushNotificationData.ButtonStyle[size];
    }
}
