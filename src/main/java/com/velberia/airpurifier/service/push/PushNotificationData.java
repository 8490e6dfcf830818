/*
 * Holds one push notification's content: parseJson fills it from a JSON message, and writeToParcel
 * flattens it so it can be passed between components. The text styles, an optional button and the
 * click actions are nested objects that parse and parcel themselves in the same way. The button
 * reuses the text style's fields and adds its own action and background. A missing title,
 * report_id, report_infoc_key or id makes parseJson throw JSONException, while missing content,
 * button or action blocks stay null.
 */
package com.velberia.airpurifier.service.push;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;
import com.cm.base.log.Logger;

public class PushNotificationData implements Parcelable {

    static final String TAG = PushNotifier2.class.getSimpleName();
    public static final Creator CREATOR = new PushDataCreator();
    public String icon;
    public String smallIcon;
    public TextViewStyle title;
    public TextViewStyle content;
    public ButtonStyle button;
    public ActionData action;
    public long expireTime;
    public int id;
    public long notifyTime;
    public long notifyTimeType;
    public long autoCancelDuration;
    public int reportId;
    public String reportInfocKey;

    public void parseJson(JSONObject message) throws JSONException{
        
        // With no expire_time, the default Long.MAX_VALUE is above the bound below and is kept
        // unchanged.
        expireTime = message.optLong("expire_time", Long.MAX_VALUE);
        // values small enough to be seconds are converted to milliseconds
        if(expireTime < 9223372036854775L){
            // The bound is Long.MAX_VALUE / 1000, so this product cannot overflow; for example,
            // 1500000000 becomes 1500000000000.
            expireTime *= 1000L;
        }
        icon = message.optString("icon", null);
        smallIcon = message.optString("small_icon", null);
        title = new TextViewStyle();
        // getJSONObject throws if title is absent, and the nested parse throws on empty text,
        // leaving the fields set so far in place.
        title.parseJson(message.getJSONObject("title"));
        JSONObject jsonContent = message.optJSONObject("content");
        if(jsonContent != null){
            content = new TextViewStyle();
            content.parseJson(jsonContent);
        }
        JSONObject jsonButton = message.optJSONObject("button");
        if(jsonButton != null){
            button = new ButtonStyle();
            button.parseJson(jsonButton);
        }
        JSONObject jsonAction = message.optJSONObject("action");
        if(jsonAction != null){
            action = new ActionData();
            action.parseJson(jsonAction);
        }
        notifyTimeType = message.optLong("notify_time_type", 1);
        // notify_time is read as seconds; the default 0 stays 0.
        notifyTime = 1000L * message.optLong("notify_time", 0);
        // These three are required, so a message without them fails only after the optional blocks
        // have been parsed.
        reportId = message.getInt("report_id");
        reportInfocKey = message.getString("report_infoc_key");
        id = message.getInt("id");
        // Seconds to milliseconds, for example 5 becomes 5000; an absent value gives 0.
        autoCancelDuration = message.optInt("auto_cancel_duration", 0) * 1000;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override 
    public void writeToParcel(Parcel dest , int flag) {
        // Parcel values carry no names, so whatever reads this back must read them in exactly this
        // order; a null content, button or action is recorded by writeParcelable.
        dest.writeString(icon);
        dest.writeString(smallIcon);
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

    static class TextViewStyle implements Parcelable {

        public static final Creator CREATOR = new TextStyleCreator();
        public String text;
        public int textColor;
        public int textSize;
    
        public void parseJson(JSONObject object) throws JSONException{

            // getString throws when text is absent and the check below rejects an empty string, so
            // a parsed style always has text; colour and size default to 0.
            text = object.getString("text");
            textColor = object.optInt("color");
            textSize = object.optInt("size" , 0);
            if (this.text == null || this.text.equals("")) {
                throw new JSONException("text cannot be empty");
            }
            Logger.info(PushNotificationData.TAG, "TextViewStyle: \n" 
                + "text = %s, textColor = %d, textSize = %d", text, textColor, textSize);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeString(text);
            dest.writeInt(textColor);
            dest.writeInt(textSize);
        }
    }

    static class ButtonStyle extends TextViewStyle implements Parcelable {

        public static final Creator CREATOR = new ButtonStyleCreator();
        ActionData action;
        String background;
    
        @Override
        public void writeToParcel(Parcel paramParcel, int paramInt) {
            // The base text fields come first, then the action and background, and a reader must
            // follow that order.
            super.writeToParcel(paramParcel, paramInt);
            paramParcel.writeParcelable(this.action, paramInt);
            paramParcel.writeString(this.background);
        }
    
        @Override
        public void parseJson(JSONObject object) throws JSONException {
            super.parseJson(object);
            JSONObject jsonAction = object.optJSONObject("action");
            if(jsonAction != null){
                action = new ActionData();
                action.parseJson(jsonAction);
            }
            // Without a background key, this is an empty string rather than null, unlike the
            // optional strings in ActionData.
            background = object.optString("background");
        }

    }

    static class ActionData implements Parcelable{

        public static final Creator CREATOR = new ActionDataCreator();
        int actionType;
        String activityName;
        String actionString;
        String uri;
        String extra;

        /**
         * Never throws: each missing key leaves type 0 or a null string, so even an empty action
         * object produces an ActionData.
         */
        public void parseJson(JSONObject jsonObject) {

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
            dest.writeInt(actionType);
            dest.writeString(activityName);
            dest.writeString(actionString);
            dest.writeString(uri);
            dest.writeString(extra);
        }

    }
}
