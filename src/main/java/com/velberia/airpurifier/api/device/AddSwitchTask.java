/*
 * Posts a device id, status, hour and weekday to the switch route and broadcasts the server's
 * result as a signal instead of calling back. The four constructor strings are encrypted into the
 * body. Only the "ret" value from the decrypted reply is forwarded.
 */
package com.velberia.airpurifier.api.device;

import android.content.Context;
import android.os.Bundle;

import com.xxx.framework.http.HttpMethod;
import com.xxx.framework.http.SignalFactory;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.util.CryptoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSwitchTask extends ManageRequestTask {
	private final String deviceId;
	private final String status;
	private final String hour;
	private final String weekday;

	public AddSwitchTask(Context context, String deviceId, String status, String hour, String weekday) {
		super(context);
		this.deviceId = deviceId;
		this.status = status;
		this.hour = hour;
		this.weekday = weekday;
	}

	@Override
	protected String getUrl() {
		return super.getUrl()+"r=switch";
	}
	

	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.POST;
	}

	@Override
	protected String getRequestData() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("did", deviceId);
		json.put("status", status);
		json.put("hour", hour);
		json.put("weekday",weekday);
		return CryptoUtil.encryptToBase64(json.toString());
	}

	@Override
	protected void onResponse(String data) throws JSONException {
		String content = CryptoUtil.decryptBase64(data);
		JSONObject result=new JSONObject(content);
		Bundle bundle=new Bundle();
		int retId=result.getInt("ret");
		bundle.putInt("ret", retId);
		// Signal 10024 carries only "ret", so listeners tell success from failure by that value.
		// The class name serves as the signal's source.
		Signal signal = SignalFactory.create(10024,getClass().getName(),bundle);
		sendSignal(signal);
	}

	@Override
	protected boolean handleError(Exception e) {
		// handleError sends no signal itself and returns false.
		return false;
	}
}
