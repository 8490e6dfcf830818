/*
 * Builds indoor and outdoor PM2.5 histories from JSON arrays of pm25/tm objects, converting tm
 * from seconds to milliseconds. Indoor samples are shifted by an offset derived from baseTime and
 * thinned to about one per 10-minute step. Outdoor samples are kept as given. parseSamples applies
 * the outdoor-style conversion to build a standalone list.
 */
package com.galbemex.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PmHistory {

    private List indoorHistory = new ArrayList();
    private List outdoorHistory = new ArrayList();
    private long baseTime;

    public PmHistory(){

    }

    /**
     * Either array may be null and is then skipped; a missing pm25 or tm key throws JSONException.
     */
    public PmHistory(JSONArray inSamples, JSONArray outSamples, long baseTime) throws JSONException {
        this.baseTime = baseTime;
        if(null != inSamples)
            parseIndoor(inSamples);
        if(null != outSamples)
            parseOutdoor(outSamples);
    }

    private void parseIndoor(JSONArray jsonArray) throws JSONException {
        // A baseTime of -1 uses the tm values as they are. Otherwise the offset is the current
        // time minus baseTime seconds, expressed in milliseconds.
        long timestamp = 0;
        if(baseTime == -1 ){
            timestamp = 0;
        }else{
            timestamp = System.currentTimeMillis() - baseTime * 1000;
        }
        long startTime = -1;
        PmSample last = null;
        // keep roughly one sample per 10 minutes, choosing the one closest to each step
        for (int i = 0;i < jsonArray.length();i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            PmSample current = new PmSample(jsonObject.getInt("pm25"),jsonObject.getLong("tm") * 1000 + timestamp);
            if(startTime == -1){
                startTime = current.time;
                indoorHistory.add(current);
            }else{
               // startTime advances by exactly one 10-minute step per added sample, not to the
               // sample's own time, so a longer gap is worked off one step per later sample.
               // Example: with samples at 0, 9.5 and 12 minutes, at 12 the previous sample (9.5)
               // is 0.5 min from the 10-minute mark against 2 min, so 9.5 is added. Ties favour
               // the earlier sample.
               if(current.time - startTime >= 10 * 60 * 1000) {
                   // The identity check keeps a sample that was already added from being added a
                   // second time.
                   if(last!= null && last != indoorHistory.get(indoorHistory.size() - 1)
                           && Math.abs(last.time - startTime - 10 * 60 * 1000) <= Math.abs(current.time - startTime - 10 * 60 * 1000)){
                       indoorHistory.add(last);
                   }else {
                       indoorHistory.add(current);
                   }
                   startTime += 10 * 60 * 1000;
               }
               last = current;
            }
        }
    }

    private void parseOutdoor(JSONArray jsonArray) throws JSONException {
        for(int i = 0;i < jsonArray.length();i++){
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            PmSample current = new PmSample(jsonObject.getInt("pm25"),jsonObject.getLong("tm") * 1000 );
            outdoorHistory.add(current);
        }
    }



    public List getIndoorHistory(){
        return indoorHistory;
    }


    public void clear(){
        indoorHistory.clear();
        outdoorHistory.clear();
        baseTime =0;
    }

    @Override
    public String toString() {
        String returnStr = "mIndoorHistoryList size "+indoorHistory.size()+" {\n";
        Iterator iterator = indoorHistory.iterator();
        long curTime = 0;
        while (iterator.hasNext()){
            PmSample sample = (PmSample)iterator.next();
            // The first interval is measured from 0, so it equals that sample's time.
            returnStr+="pm25: "+sample.pm25+" time: "+sample.time+ " interval: "+ (sample.time-curTime) +"\n";
            curTime  = sample.time;
        }
        returnStr+="}";

        returnStr+="mOutdoorHistoryList size "+outdoorHistory.size()+" {\n";
        iterator = outdoorHistory.iterator();
        curTime = 0;
        while (iterator.hasNext()){
            PmSample sample = (PmSample)iterator.next();
            returnStr+="pm25: "+sample.pm25+" time: "+sample.time+ " interval: "+ (sample.time-curTime) +"\n";
            curTime  = sample.time;
        }
        returnStr+="}";
        return returnStr;
    }

    /**
     * A null array gives an empty list; no offset or thinning is applied.
     */
    public static List parseSamples(JSONArray inSamples) throws JSONException {
        List<PmSample> list = new ArrayList<PmSample>();
        if (null != inSamples) {
            for (int i = 0; i < inSamples.length(); i++) {
                JSONObject jsonObject = inSamples.getJSONObject(i);
                PmSample current = new PmSample(jsonObject.getInt("pm25"), jsonObject.getLong("tm") * 1000);
                list.add(current);
            }
        }
        return list;
    }
}
