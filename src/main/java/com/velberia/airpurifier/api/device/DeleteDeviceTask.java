/*
 * Removes a device from a user's account through the userDev/delDev route and reports to an
 * optional callback. Both server error codes and thrown exceptions go through reportError, which
 * puts a fixed label before the message.
 */
package com.velberia.airpurifier.api.device;

import android.content.Context;

import com.xxx.framework.http.HttpCallback;
import com.xxx.framework.util.CryptoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDeviceTask extends ManageRequestTask {

	private final String userId;
	private final String sessionId;
	private final String deviceId;
	private HttpCallback callback;

	public DeleteDeviceTask(Context context, String userId, String sessionId, String deviceId,
			HttpCallback callback) {
		super(context);
		this.userId = userId;
		this.sessionId = sessionId;
		this.deviceId = deviceId;
		this.callback = callback;
	}

	@Override
	protected String getRequestData() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("uid", userId);
		json.put("sid", sessionId);
		json.put("did", deviceId);
		return CryptoUtil.encryptToBase64(json.toString());
	}

	@Override
	protected String getUrl() {
		return super.getUrl() + "r=userDev/delDev";
	}

	@Override
	protected void onResponse(String data) throws JSONException {
		String content = CryptoUtil.decryptBase64(data);
		JSONObject json = new JSONObject(content);
		int retId = json.getInt("ret");
		// Success requires ret 0, and the callback then receives the whole decrypted JSON text.
		if (retId == 0) {
			if (callback != null) {
				callback.onSuccess(content);
			}
		} else {
			reportError(retId, content);
		}
	}

	@Override
	protected boolean handleError(Exception e) {
		// Exceptions use code 1, unlike AddDeviceTask's 0, so callers cannot tell them apart from
		// a server ret of 1.
		reportError(1, e.getMessage());
		return true;
	}

	/**
	 * Does nothing when no callback was given, so the task can also run without one.
	 */
	private void reportError(int retId, String msg) {
		if (callback != null) {
			callback.onError(retId, "TaskDelUserDevice error: " + msg);
		}
	}

}
