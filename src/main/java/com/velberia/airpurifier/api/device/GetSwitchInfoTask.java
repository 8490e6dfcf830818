/*
 * Fetches the switch entries for a user's device and broadcasts them as signal 10023. The bundle
 * holds "ret" for every parsed reply, and it holds the "data" strings only on success.
 */
package com.velberia.airpurifier.api.device;

import android.content.Context;
import android.os.Bundle;

import com.xxx.framework.http.SignalFactory;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.util.CryptoUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSwitchInfoTask extends ManageRequestTask {
	private final String userId;
	private final String deviceId;

	public GetSwitchInfoTask(Context context, String userId, String deviceId) {
		super(context);
		this.userId = userId;
		this.deviceId = deviceId;
	}

	@Override
	protected String getUrl() {
		return super.getUrl()+"r=switch/GetInfo";
	}
	
	@Override
	protected String getRequestData() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("uid", userId);
		json.put("did", deviceId);
		return CryptoUtil.encryptToBase64(json.toString());
	}

	@Override
	protected void onResponse(String data) throws JSONException {
		String content = CryptoUtil.decryptBase64(data);
		JSONObject result=new JSONObject(content);
		Bundle bundle=new Bundle();
		int retId=result.getInt("ret");
		bundle.putInt("ret", retId);
		// On success each element of "data" is read with getString, so numbers come out as text;
		// for example, ["1",2] yields {"1","2"}. An empty array gives an empty String array rather
		// than a missing key.
		if(retId==0){
			JSONArray jsonArray=result.getJSONArray("data");
			String[] status=new String[jsonArray.length()];
			for(int i=0;i<jsonArray.length();i++){
				status[i]=jsonArray.getString(i);
			}
			bundle.putStringArray("data", status);
		}
		// The signal also goes out for a non-zero ret, carrying only "ret", so listeners must
		// check that value before reading "data".
		Signal signal = SignalFactory.create(10023,getClass().getName(),bundle);
		sendSignal(signal);
	}

	@Override
	protected boolean handleError(Exception e) {
		return false;
	}

}
