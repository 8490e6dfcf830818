/*
 * Fetches a device's history of indoor and outdoor PM readings and turns each entry into an
 * AirQualityChartItemModel. The reply's "data" array is parsed item by item, and the resulting
 * list goes out under "list" in a signal with code 10007. Unlike the other tasks, it builds the
 * Signal directly with an empty source name instead of using SignalFactory.
 */
package com.velberia.airpurifier.api.user;

import android.content.Context;
import android.os.Bundle;

import com.velberia.airpurifier.api.ServerUrl;
import com.velberia.airpurifier.model.AirQualityChartItemModel;
import com.xxx.framework.http.HttpMethod;
import com.xxx.framework.http.HttpTask;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.util.CryptoUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherLogTask extends HttpTask {
	private String userId;
	private String deviceId;
	private String sessionId;

	public WeatherLogTask(Context context, String userId,String deviceId, String sessionId) {
		super(context);
		this.userId = userId;
		this.deviceId = deviceId;
		this.sessionId = sessionId;
	}

	@Override
	protected String getUrl() {
		return ServerUrl.getBaseUrl()+"r=index/weatherLog";
	}

	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.POST;
	}

	@Override
	protected String getRequestData() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("uid", userId);
		json.put("did", deviceId);
		json.put("sid", sessionId);
		return CryptoUtil.encryptToBase64(json.toString());
	}

	@Override
	protected void onResponse(String data) throws JSONException {
		String content = CryptoUtil.decryptBase64(data);
		Bundle bundle=new Bundle();
		ArrayList<AirQualityChartItemModel> list=new ArrayList<AirQualityChartItemModel>();
		JSONObject result=new JSONObject(content);
		int retId=result.getInt("ret");
		bundle.putInt("ret", retId);
		if(retId==0){
			JSONArray jsonArray=result.getJSONArray("data");
			for(int i=0;i<jsonArray.length();i++){
				// Each entry must be a JSON object; otherwise the cast throws ClassCastException,
				// which is not a JSONException.
				JSONObject item=(JSONObject) jsonArray.get(i);
				String date=item.getString("date");
				// The PM values are read as strings and then parsed, so "35.5" becomes 35.5f, and
				// numeric JSON values also work because getString converts them. A non-numeric
				// string throws NumberFormatException and stops the whole list.
				float indoorPM=Float.parseFloat(item.getString("indoorPM"));
				float outdoorPM=Float.parseFloat(item.getString("outdoorPM"));
				AirQualityChartItemModel model=new AirQualityChartItemModel(date,indoorPM,outdoorPM);
				list.add(model);
			}
			// The "list" key appears only on ret 0, and an empty data array still adds an empty
			// list.
			bundle.putParcelableArrayList("list", list);
		}
		Signal signal = new Signal(10007,"",bundle);
		sendSignal(signal);
	}

	@Override
	protected boolean handleError(Exception e) {
		// Returns true and sends no signal from here.
		return true;
	}

}
