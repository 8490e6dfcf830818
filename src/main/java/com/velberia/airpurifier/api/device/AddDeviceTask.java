/*
 * Sends an encrypted request that binds a device to a user account and reports the outcome through
 * the optional callback. The body is built from the constructor fields and encrypted to Base64.
 * The reply is decrypted and parsed, and its "ret" code decides between success and error.
 * Exceptions raised while the request runs reach handleError, which also reports through the
 * callback.
 */
package com.velberia.airpurifier.api.device;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.xxx.framework.http.HttpCallback;
import com.xxx.framework.util.CryptoUtil;
import com.xxx.framework.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceTask extends ManageRequestTask {

	private final String userId;
	private final String deviceId;
	private final String password;
	private final String name;
	private final String sessionId;
	private final HttpCallback callback;
	private final boolean checkPassword;

	public AddDeviceTask(Context context, String userId, String deviceId, String sessionId, String password, String name,
			boolean checkPassword,HttpCallback callback) {
		super(context);
		this.userId = userId;
		this.deviceId = deviceId;
		this.sessionId = sessionId;
		this.password = password;
		this.name = name;
		this.callback = callback;
		this.checkPassword = checkPassword;
	}

	@Override
	protected String getUrl() {
		return super.getUrl() + "r=userDev/addDev";
	}

	@Override
	protected String getRequestData() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("uid", userId);
		json.put("did", deviceId);
		json.put("sid", sessionId);
		json.put("check_password", checkPassword);
		// Password and name are sent only when non-empty, so null or "" leaves those keys out of
		// the body.
		if (!TextUtils.isEmpty(password)) {
			json.put("pwd", password);
		}
		if (!TextUtils.isEmpty(name)) {
			json.put("name", name);
		}
		return CryptoUtil.encryptToBase64(json.toString());
	}

	@Override
	protected void onResponse(String data) throws JSONException {
		String content = CryptoUtil.decryptBase64(data);
		JSONObject json = new JSONObject(content);
		Bundle bundle=new Bundle();
		// getInt throws JSONException when "ret" is missing or not numeric, and no callback runs
		// in that case.
		int retId=json.getInt("ret");
		bundle.putInt("ret", retId);
		if(callback!=null){
			// Only ret 0 counts as success, and the callback then gets the decrypted JSON text
			// rather than a parsed object. Any other code, for example 3, becomes the error code,
			// with the text appended to a fixed label.
			if(retId == 0){
				callback.onSuccess(content);
			}else{
				Logger.error(getClass(),"---------------------------------"+json);
				callback.onError(retId, "TaskAddUserDevice error "+content);
			}
		}
	}

	@Override
	protected boolean handleError(Exception e) {
		if(callback!=null){
			// Failures report error code 0, the same value a successful ret carries, so only the
			// onError path marks the failure.
			callback.onError(0, "TaskAddUserDevice error "+e.getMessage());
		}
		// Returns true, unlike the signal-based switch tasks, which return false.
		return true;
	}
}
