package com.velberia.airpurifier.service.push;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification payload parsed from a push JSON message. Title is required; content, button and
 * action stay null when absent.
 */
public class PushNotificationData implements Parcelable {

    static final String TAG = PushNotifier2.class.getSimpleName();
    public static final Creator CREATOR = new PushDataCreator();
    public String icon;
    public String smallIcon;
    public PushNotificationData$TextViewStyle title;
    public PushNotificationData$TextViewStyle content;
    public PushNotificationData$ButtonStyle button;
    public PushNotificationData$ActionData action;
    public long expireTime;
    public int id;
    public long notifyTime;
    public long notifyTimeType;
    public long autoCancelDuration;
    public int reportId;
    public String reportInfocKey;

    public void parseJson(JSONObject message) throws JSONException{
        
        // A missing expire_time means the notification never expires.
        expireTime = message.optLong("expire_time", Long.MAX_VALUE);
        // values small enough to be seconds are converted to milliseconds
        if(expireTime < 9223372036854775L){
            // The bound is Long.MAX_VALUE / 1000, so this multiply cannot overflow; e.g.
            // 1500000000 becomes 1500000000000.
            expireTime *= 1000L;
        }
        icon = message.optString("icon", null);
        smallIcon = message.optString("small_icon", null);
        title = new PushNotificationData$TextViewStyle();
        // A missing title throws here, and an empty title text throws in TextViewStyle, so the
        // whole message is rejected.
        title.parseJson(message.getJSONObject("title"));
        JSONObject jsonContent = message.optJSONObject("content");
        if(jsonContent != null){
            content = new PushNotificationData$TextViewStyle();
            content.parseJson(jsonContent);
        }
        JSONObject jsonButton = message.optJSONObject("button");
        if(jsonButton != null){
            button = new PushNotificationData$ButtonStyle();
            button.parseJson(jsonButton);
        }
        JSONObject jsonAction = message.optJSONObject("action");
        if(jsonAction != null){
            action = new PushNotificationData$ActionData();
            action.parseJson(jsonAction);
        }
        notifyTimeType = message.optLong("notify_time_type", 1);
        // notify_time is always taken as seconds, unlike expire_time; absent gives 0.
        notifyTime = 1000L * message.optLong("notify_time", 0);
        // report_id, report_infoc_key and id are required; a missing one throws JSONException.
        reportId = message.getInt("report_id");
        reportInfocKey = message.getString("report_infoc_key");
        id = message.getInt("id");
        // Seconds to milliseconds; absent gives 0.
        autoCancelDuration = message.optInt("auto_cancel_duration", 0) * 1000;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the read order of CREATOR.
     */
    @Override 
    public void writeToParcel(Parcel dest , int flag) {
        dest.writeString(icon);
        dest.writeString(smallIcon);
        // Absent styles and action are written as null parcelables.
        dest.writeParcelable(title, flag);
        dest.writeParcelable(content, flag);
        dest.writeParcelable(button, flag);
        dest.writeParcelable(action, flag);
        dest.writeInt(id);
        dest.writeLong(notifyTimeType);
        dest.writeLong(notifyTime);
        dest.writeLong(expireTime);
        dest.writeLong(autoCancelDuration);
        dest.writeInt(reportId);
        dest.writeString(reportInfocKey);
    }
}
