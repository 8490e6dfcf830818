/*
 * Shared base for management-server tasks. It fixes the base URL, which subclasses extend with an
 * r= route, and the POST method, and each subclass must supply the request body and parse the
 * reply.
 */
package com.velberia.airpurifier.api.device;

import android.content.Context;

import com.xxx.framework.http.HttpMethod;
import com.xxx.framework.http.HttpTask;

import org.json.JSONException;

public abstract class ManageRequestTask extends HttpTask {

	public ManageRequestTask(Context context) {
		super(context);
	}

	@Override
	protected String getUrl() {
		// Ends in "?" so that subclasses can append "r=..." directly.
		return "http://ap.service.example/manage/index.php?";
	}

	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.POST;
	}

	@Override
	protected abstract void onResponse(String data) throws JSONException;

	@Override
	protected abstract String getRequestData() throws JSONException;

}
