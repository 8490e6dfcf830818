package com.galbemex.push;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One GoPush message as the server frames it: {"msg": content, "mid": message id, "gid": group}.
 * gid 0 is a private message (to this key), anything else a public one.
 */
public class PushMessage {

    private final String message;
    private final String content;
    private final long mid;
    private final long type;

    PushMessage(String message) throws JSONException {
        this(message, 0L);
    }

    /** defaultType is the gid when the frame carries none (offline public messages). */
    PushMessage(String message, long defaultType) throws JSONException {
        this.message = message;
        JSONObject json = new JSONObject(message);
        Object msg = json.opt("msg");
        this.content = msg == null ? null : msg.toString();
        this.mid = json.optLong("mid", 0L);
        this.type = json.optLong("gid", defaultType);
    }

    /** The frame as received. */
    public String getMessage() {
        return message;
    }

    /** The message body the sender pushed. */
    public String getContent() {
        return content;
    }

    public long getMid() {
        return mid;
    }

    public long getId() {
        return mid;
    }

    /** 0 for a private message, otherwise a public one. */
    public long getType() {
        return type;
    }

    @Override
    public String toString() {
        return message;
    }
}
