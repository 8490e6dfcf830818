package com.velberia.airpurifier.service.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.cm.base.log.Logger;

import org.json.JSONObject;

/**
 * What a notification or button tap should do: a type plus optional activity, intent action, uri
 * and extra.
 */
class PushNotificationData$ActionData implements Parcelable{

    public static final Creator CREATOR = new ActionDataCreator();
    int actionType;
    String activityName;
    String actionString;
    String uri;
    String extra;

    public void parseJson(JSONObject jsonObject) {

        // A missing type becomes 0; missing strings stay null, not empty.
        actionType = jsonObject.optInt("type");
        activityName = jsonObject.optString("activity", null);
        actionString = jsonObject.optString("action", null);
        uri = jsonObject.optString("uri", null);
        extra = jsonObject.optString("extra", null);
        Logger.info(PushNotificationData.TAG, "ActionData: \n" 
             +"actionType= %d, activityName = %s, actionString = %s , uri = %s, extra = %s", 
                actionType, activityName, actionString, uri, extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order of CREATOR.
        dest.writeInt(actionType);
        dest.writeString(activityName);
        dest.writeString(actionString);
        dest.writeString(uri);
        dest.writeString(extra);
    }

}
