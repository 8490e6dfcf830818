/*
 * Pairs a device id with its rank data and tracks, per device, when that rank was last shown,
 * storing the time as JSON {"show_time": ...} in the device's DevicePrefs.
 */
package com.velberia.airpurifier.stats;

import android.text.TextUtils;

import com.cm.base.log.Logger;
import com.galbemex.device.DevicePrefs;
import com.galbemex.device.DevicePrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RankInfo
{
	public String rankData;
	public String did;
	/**
	 * Milliseconds since the epoch; stays 0 when nothing is stored or parsing fails.
	 */
	private long showTime;

	RankInfo(String did, String data)
	{
		this.did = did;
		this.rankData = data;
		String prefs = DevicePrefsManager.getPrefs(did).getRankInfo();
		if (!TextUtils.isEmpty(prefs))
		{
			try
			{
				JSONObject obj = new JSONObject(prefs);
				showTime = obj.getLong("show_time");
				Logger.debug(RankManager.TAG, "RankInfo 读出设备信息 mShowTime： " + showTime);
			} catch (JSONException e)
			{
				Logger.error(RankManager.TAG, "RankInfo json 初始化 解析失败 不可能出现", e);
				e.printStackTrace();
			}
		} else
		{
			Logger.debug(RankManager.TAG,"RankInfo json 暂未存入该设备相关信息 showTime: 0");
		}
	}

	public boolean isShownToday()
	{
		// A showTime of 0 falls on a different day from today, so a rank that was never shown
		// reports false.
		return !RankManager.isDifferentDay(showTime);
	}

	public void markShown()
	{
		// Updates memory first, then overwrites the stored JSON for this did.
		showTime = System.currentTimeMillis();
		saveShowTime();
	}

	private void saveShowTime()
	{
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("show_time", showTime);
			DevicePrefs dp = DevicePrefsManager.getPrefs(did);
			dp.setRankInfo(obj.toString());
		} catch (JSONException e)
		{
			Logger.error(RankManager.TAG, "RankInfo save 不可能出现", e);
			e.printStackTrace();
		}
	}
}
