/*
 * Fetches daily rank data for the account's devices and caches one RankInfo per did in rankInfos.
 * Nothing is fetched or served before 07:00 local time. After that, updateRankInfo requests at
 * most once a day unless it is forced or needsUpdate is set, and it parses the reply on the main
 * looper. getRankInfo serves the cache only when it was filled today, and the first did in the
 * last reply becomes currentDid for getCurrentRankInfo. init must run before getInstance returns
 * non-null.
 */
package com.velberia.airpurifier.stats;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cm.base.log.Logger;
import com.galbemex.device.AppPrefs;
import com.velberia.airpurifier.net.http.request.RankInfoTask;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.service.push.PushService;
import com.xxx.framework.http.HttpCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class RankManager
{
	static final String TAG = RankManager.class.getSimpleName();
	private static RankManager instance;

	private Context context;
	Handler handler;

	Map rankInfos;
	/**
	 * Time of the last parsed non-empty reply; 0 makes every day count as outdated.
	 */
	long lastUpdateTime = 0;
	String currentDid;
	/**
	 * Starts true, so the first call after 07:00 fetches; any successful reply clears it.
	 */
	boolean needsUpdate;

	public static void init(Context c)
	{
		instance = new RankManager(c);
	}

	public static RankManager getInstance()
	{
		return instance;
	}

	private RankManager(Context c)
	{
		this.context = c;
		rankInfos = new HashMap();
		needsUpdate = true;
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * The callback runs on every path. On success it runs after the posted parse, so it sees the
	 * refreshed rankInfos.
	 */
	public void updateRankInfo(String uid, final Runnable callback, boolean force)
	{
		// An empty uid falls back to the stored one (pref accountPassport). If that is also empty, the
		// request still goes out.
		uid = TextUtils.isEmpty(uid) ? AppPrefs.getInstance().getString("accountPassport", "") : uid;
		if (TextUtils.isEmpty(uid))
		{
			Logger.warn(TAG, "请求updateRankInfo uid为空");
		}
		Logger.debug(TAG, "请求updateRankInfo uid: " + uid);

		if (!isCorrectTime())
		{
			Logger.debug(TAG, "非正确时间");
			if (callback != null)
			{
				// Before 07:00 the callback runs straight away on the calling thread, not through
				// the handler.
				callback.run();
			}
			return;
		}

		if (force)
		{
			needsUpdate = true;
		} else
		{
			// Skips when no flag is set and the last update was today; for example, data fetched
			// at 09:00 today with needsUpdate false is not fetched again.
			if (!(needsUpdate || isDifferentDay(lastUpdateTime)))
			{
				Logger.debug(TAG, "updateRankInfo 今天已获取过");
				if (callback != null)
				{
					callback.run();
				}
				return;
			}
		}

		AirPurifierService.onEvent(new RankInfoTask(context, uid, new HttpCallback()
		{
			@Override
			public void onSuccess(final String json)
			{
				if (needsUpdate)
				{
					// Cleared before the parse is posted, even when the reply turns out empty or
					// unparsable.
					needsUpdate = false;
				}
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// The map is cleared before parsing, so an empty reply leaves it empty and
						// lastUpdateTime unchanged.
						rankInfos.clear();
						if (TextUtils.isEmpty(json))
						{
							Logger.info(TAG, "updateRankInfo 服务端数据正在计算中");
						} else
						{
							try
							{
								// Set before parsing, so a JSONException partway through keeps
								// both the entries already added and this timestamp.
								lastUpdateTime = System.currentTimeMillis();
								RankInfo info;
								JSONArray jArray = new JSONArray(json);
								for (int i = 0; i < jArray.length(); i++)
								{
									JSONObject obj = jArray.getJSONObject(i);
									String did = obj.getString("did");
									String rankData = obj.optString("rank_info", null);
									if (i == 0)
									{
										// The first array entry decides currentDid.
										currentDid = did;
										Logger.info(TAG, "updateRankInfo did: " + did + " isDataEmpty: " + TextUtils.isEmpty(rankData));
									}
									info = new RankInfo(did, rankData);
									rankInfos.put(did, info);
								}
							} catch (JSONException e)
							{
								Logger.error(TAG, "updateRankInfo json 解析失败", e);
								e.printStackTrace();
							}

						}
						if (callback != null)
						{
							callback.run();
						}
					}
				});
			}

			@Override
			public void onError(int errorCode, String message)
			{
				Logger.info(TAG, "updateRankInfo 请求RankInfo失败" + message);
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (callback != null)
						{
							callback.run();
						}
					}
				});
			}
		}));
	}

	public RankInfo getRankInfo(String did)
	{
		boolean isCorrectTime = isCorrectTime();
		boolean isOutdated = isDifferentDay(lastUpdateTime);

		// Returns null before 07:00, or when the cache is not from today, including when nothing
		// has been fetched.
		if (!isCorrectTime || isOutdated)
		{
			Logger.debug(TAG, "getRankInfo isCorrectTime: " + isCorrectTime + " isOutdated: " + isOutdated);
			return null;
		}
		RankInfo info = (RankInfo) rankInfos.get(did);
		if (info == null)
		{
			// A missing did asks for a non-forced refresh but still returns null for this call.
			updateRankInfo(null, null, false);
			Logger.warn(TAG, "getRankInfo 在正确的时间未获取到数据 不应该出现");
		}

		return info;
	}

	public RankInfo getCurrentRankInfo()
	{
		return getRankInfo(currentDid);
	}

	public void startPushService()
	{
		Intent intent = new Intent(context, PushService.class);
		intent.putExtra("INTENT_TYPE", 2);
		intent.putExtra("INTENT_NOTIFICATION_ID", 2);
		context.startService(intent);
	}

	public RankInfo putRankInfo(String did, String data)
	{
		RankInfo info = null;
		if (TextUtils.isEmpty(did))
		{
			Logger.warn("rank", "putRankInfo did == null");
		} else
		{
			info = (RankInfo) rankInfos.get(did);
			// An existing entry is returned unchanged; data is used only when the did is new.
			if (info == null)
			{
				info = new RankInfo(did, data);
				rankInfos.put(did, info);
			}
		}
		return info;
	}

	static boolean isDifferentDay(long timeMillis)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMillis);
		int day = cal.get(Calendar.DAY_OF_YEAR);
		int year = cal.get(Calendar.YEAR);
		cal.setTimeInMillis(System.currentTimeMillis());
		int today = cal.get(Calendar.DAY_OF_YEAR);
		// Compares calendar day and year in the default time zone; for example, 23:59 on 31
		// December and 00:01 on 1 January differ by year.
		return today != day || cal.get(Calendar.YEAR) != year;
	}

	private boolean isCorrectTime()
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// 06:59 gives false and 07:00 gives true.
		return (cal.get(Calendar.HOUR_OF_DAY) >= 7);
	}

}
