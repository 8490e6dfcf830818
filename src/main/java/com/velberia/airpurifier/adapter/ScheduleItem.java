/*
 * Holds one schedule entry: an int id, plus a device id, status code, hour and comma-separated
 * weekday string kept as text. The JSON constructor reads the keys "ID", "did", "status", "hour"
 * and "weekday", and toJson writes the same keys, so a round trip keeps every field. The JSON
 * constructor throws JSONException when a key is missing. Entries sort by id.
 */
package com.velberia.airpurifier.adapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleItem implements Comparable
{
    
    public int id;
    
    public String did;
    
    public String status;
    
    public String hour;
    
    public String weekday;
    
    public ScheduleItem(int id, String did, String status, String hour, String weekday)
    {
        super();
        this.id = id;
        this.did = did;
        this.status = status;
        this.hour = hour;
        this.weekday = weekday;
    }
    
    public ScheduleItem(JSONObject json) throws JSONException
    {
        id = json.getInt("ID");
        did = json.getString("did");
        status = json.getString("status");
        hour = json.getString("hour");
        weekday = json.getString("weekday");
    }
    
    @Override
    public String toString()
    {
        return String.format("{id=%d,did=%s,status=%s,hour=%s,weekday=%s}", id, did, status, hour, weekday);
    }
    
    public JSONObject toJson() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("ID", id);
        json.put("did", did);
        json.put("status", status);
        json.put("hour", hour);
        json.put("weekday", weekday);
        return json;
    }
    
    @Override
    public int compareTo(Object another)
    {
        return compareByOrder((ScheduleItem)another);
    }
    
    public int compareByOrder(ScheduleItem item)
    {
        // Negative when this entry has the smaller id; for example, 3 against 7 gives -4.
        return this.id - item.id;
    }
    
}
