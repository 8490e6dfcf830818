/*
 * Asks the server for a new user id with a bodiless GET, saves it under "accountPassport" in
 * AppPrefs, reports the registration, and then broadcasts signal 10016 with the "ret" code. The id
 * itself is not in the signal bundle, so listeners read it from AppPrefs.
 */
package com.velberia.airpurifier.api.user;

import android.content.Context;
import android.os.Bundle;

import com.galbemex.device.AppPrefs;
import com.velberia.airpurifier.api.ServerUrl;
import com.velberia.airpurifier.stats.LbapReporter;
import com.xxx.framework.http.HttpMethod;
import com.xxx.framework.http.HttpTask;
import com.xxx.framework.http.SignalFactory;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.util.CryptoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUidTask extends HttpTask {

	public GetUidTask(Context context) {
		super(context);
	}

	@Override
	protected String getUrl() {
		return ServerUrl.getBaseUrl() + "r=login/getUid";
	}

	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.GET;
	}

	@Override
	protected String getRequestData() {
		// A null body goes with the GET method, since there is nothing to encrypt.
		return null;
	}

	@Override
	protected void onResponse(String data) throws JSONException {
		String content = CryptoUtil.decryptBase64(data);
		JSONObject json = new JSONObject(content);
		Bundle bundle = new Bundle();
		int retId = json.getInt("ret");
		if (retId == 0) {
			String uid = json.getString("data");
			AppPrefs.getInstance().putString("accountPassport", uid);
			// Reporting happens only on ret 0 and only after the id has been saved.
			LbapReporter.reportAppRegister();
		}
		bundle.putInt("ret", retId);
		Signal signal = SignalFactory.create(10016, getClass().getName(), bundle);
		sendSignal(signal);
	}

	@Override
	protected boolean handleError(Exception e) {
		return false;
	}

}
