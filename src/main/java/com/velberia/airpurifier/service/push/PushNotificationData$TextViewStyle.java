package com.velberia.airpurifier.service.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.cm.base.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Styled text for a notification; the text is mandatory, color and size are not.
 */
class PushNotificationData$TextViewStyle implements Parcelable {

    public static final Creator CREATOR = new TextStyleCreator();
    public String text;
    public int textColor;
    public int textSize;
    
    public void parseJson(JSONObject object) throws JSONException{

        // getString throws when text is absent, and the check below rejects an empty one, so a
        // parsed style always has non-empty text.
        text = object.getString("text");
        // Missing color or size become 0.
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

        // ButtonStyle appends its fields after these three, so their order must stay fixed.
        dest.writeString(text);
        dest.writeInt(textColor);
        dest.writeInt(textSize);
    }
}
