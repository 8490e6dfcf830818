/*
 * Exchanges a user id and token for a session id and stores it in two places: the
 * CloudAccountModel account entry and AppPrefs. It then broadcasts signal 10005 with "ret" and, on
 * success, "sessionId". It extends HttpTask directly and takes its base address from ServerUrl
 * rather than from ManageRequestTask.
 */
package com.velberia.airpurifier.api.user;

import android.content.Context;
import android.os.Bundle;

import com.galbemex.app.AppHolder;
import com.galbemex.device.AppPrefs;
import com.velberia.airpurifier.api.ServerUrl;
import com.velberia.airpurifier.model.CloudAccountModel;
import com.xxx.framework.http.HttpMethod;
import com.xxx.framework.http.HttpTask;
import com.xxx.framework.http.SignalFactory;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.util.CryptoUtil;
import com.xxx.framework.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSessionIdTask extends HttpTask {

	private String userId;
	private String token;

	public GetSessionIdTask(Context context, String userId, String token) {
		super(context);
		this.userId = userId;
		this.token = token;
	}

	@Override
	protected String getUrl() {
		return ServerUrl.getBaseUrl() + "r=login/getSid";
	}

	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.POST;
	}

	@Override
	protected String getRequestData() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("uid", userId);
		json.put("token", token);
		// The product type is fixed, and the version name is read when the body is built, so each
		// request reports the running build.
		json.put("product_type", "ap");
		json.put("sw_version", AppHolder.getInstance().getApp().getVersionName());
		return CryptoUtil.encryptToBase64(json.toString());
	}

	@Override
	protected void onResponse(String data) throws JSONException {
		String content = CryptoUtil.decryptBase64(data);
		Bundle bundle = new Bundle();
		JSONObject json = new JSONObject(content);

		int retId = json.getInt("ret");
		bundle.putInt("ret", retId);
		if (retId == 0) {
			// On ret 0 the session id is the "data" string. getString throws if that key is
			// absent, and then nothing is stored and no signal goes out.
			String sessionId = json.getString("data");
			bundle.putString("sessionId", sessionId);
			Logger.info(getClass(),"-------------------------sessionId received");
			//update account session id
			CloudAccountModel cloudAccount = CloudAccountModel.getInstance();
			// Both stores are updated before the signal is sent, so listeners reading either one
			// see the new id.
			cloudAccount.updateAccount(userId, sessionId);
			//update device sessionid
			AppPrefs.getInstance().setSessionId(sessionId);
		}
		// On failure the bundle holds only "ret".
		Signal signal = SignalFactory.create(10005, getClass().getName(), bundle);
		sendSignal(signal);
	}

	@Override
	protected boolean handleError(Exception e) {
		return false;
	}

}
