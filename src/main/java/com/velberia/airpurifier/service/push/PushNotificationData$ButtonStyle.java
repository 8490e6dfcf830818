package com.velberia.airpurifier.service.push;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text style that also carries its own tap action and a background.
 */
class PushNotificationData$ButtonStyle extends PushNotificationData$TextViewStyle implements Parcelable {

    public static final Creator CREATOR = new ButtonStyleCreator();
    PushNotificationData$ActionData action;
    String background;
    
    @Override
    public void writeToParcel(Parcel paramParcel, int paramInt) {
        // Parent fields come first, so reading back must take text, color and size before action
        // and background.
        super.writeToParcel(paramParcel, paramInt);
        paramParcel.writeParcelable(this.action, paramInt);
        paramParcel.writeString(this.background);
    }
    
    @Override
    public void parseJson(JSONObject object) throws JSONException {
        super.parseJson(object);
        JSONObject jsonAction = object.optJSONObject("action");
        if(jsonAction != null){
            action = new PushNotificationData$ActionData();
            action.parseJson(jsonAction);
        }
        // Unlike the other strings, a missing background becomes an empty string, not null.
        background = object.optString("background");
    }

}
