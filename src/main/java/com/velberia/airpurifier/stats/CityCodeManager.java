/*
 * Holds the user's ordered list of city codes, where the entry "--" marks a slot that is filled by
 * the current location code. init must run before getInstance returns non-null. The constructor
 * loads the list from AppPrefs, or from legacy per-index keys, registers for application signals,
 * and moves "--" to the front. Edits through modifyCityCode and location changes from signal 10018
 * both call notifyCityCodesChanged, which hands each listener a fresh copy and saves the list.
 */
package com.velberia.airpurifier.stats;

import android.content.Context;
import android.text.TextUtils;

import com.galbemex.device.AppPrefs;
import com.xxx.framework.BaseApplication;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalListener;
import com.xxx.framework.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CityCodeManager implements SignalListener
{
	private static CityCodeManager instance;
	private Context context;

	private String locationCode;
	private List cityCodes;
	private List listeners;

	public static void init(Context context)
	{
		instance = new CityCodeManager(context);
	}

	public static CityCodeManager getInstance()
	{
		return instance;
	}

	public String getCurrentCityCode()
	{
		if (containsCity("--"))
		{
			return locationCode;
		}
		return null;
	}

	public List getCityCodes()
	{
		// Works on a copy, so callers never change the stored list; for ["--","a"] with
		// locationCode "x" the result is ["x","a"].
		List list = new ArrayList(cityCodes.size());
		list.addAll(cityCodes);
		if (list.size() > 0 && (!TextUtils.isEmpty(locationCode)))
		{
			int index = list.indexOf("--");
			if (index != -1)
			{
				list.set(index, locationCode);
			}
		}
		return list;
	}

	public boolean containsCity(String cityCode)
	{
		if (cityCode == null)
		{
			return false;
		}

		// A code matches directly, or as the current location when the list has a location slot.
		return cityCodes.contains(cityCode) || (cityCodes.contains("--") && cityCode.equals(locationCode));
	}

	public void modifyCityCode(int index, String code)
	{
		if (index < 0)
		{
			throw new RuntimeException("modifyCityCode index不正确 " + index + " size: " + cityCodes.size());
		}

		// An index past the end appends, so with size 2 an index of 5 adds the code at position 2.
		if (index > cityCodes.size() - 1)
		{
			Logger.debug(getClass(), "modifyCityCode Index超过总数 意味添加城市");
			cityCodes.add(code);
		} else
		{
			cityCodes.set(index, code);
		}
		notifyCityCodesChanged();
	}

	public void addListener(ListCallback listener)
	{
		if (listener != null)
		{
			synchronized (this)
			{
				listeners.add(listener);
			}
		}
	}

	public void removeListener(ListCallback listener)
	{
		if (listener != null)
		{
			synchronized (this)
			{
				listeners.remove(listener);
			}
		}
	}

	@Override
	public void onSignalReceived(Signal signal)
	{
		int code = signal.getCode();

		if (code == 10018)
		{
			String lc = AppPrefs.getInstance().getString("location_cc", null);
			// Only a non-empty, changed location code counts, and listeners are told only when a
			// location slot exists.
			if (!TextUtils.isEmpty(lc) && (!lc.equals(locationCode)))
			{
				locationCode = lc;

				if (cityCodes.size() > 0 && cityCodes.contains("--"))
				{
					// 有定位选项卡, 返回列表并通知改变
					notifyCityCodesChanged();
				}
			}
		}
	}

	private void notifyCityCodesChanged()
	{
		synchronized (this)
		{
			for (Iterator i = listeners.iterator(); i.hasNext(); ((ListCallback) i.next()).onResult(getCityCodes()))
				;
		}
		AppPrefs.getInstance().setCityCodes(cityCodes);
		Logger.debug(getClass(), " mUserCityCodeList count: " + cityCodes.size());
	}

	private CityCodeManager(Context context)
	{
		// Requires the context to be a BaseApplication; otherwise the cast below throws
		// ClassCastException.
		this.context = context;
		((BaseApplication) context).addListener(this);
		listeners = new ArrayList();
		cityCodes = AppPrefs.getInstance().getCityCodes();
		locationCode = AppPrefs.getInstance().getString("location_cc", null);
		if (cityCodes == null)
		{
			cityCodes = new ArrayList();
			// Legacy keys "city0" to "city2" are read in order, skipping empty values and "+".
			for (int i = 0; i < 3; i++)
			{
				String code = AppPrefs.getInstance().getString("city" + i, null);
				if (!TextUtils.isEmpty(code) && !code.equals("+"))
				{
					cityCodes.add(code);
				}
			}
		}
		if (cityCodes.size() == 0)
		{
			cityCodes.add("--");
		}
		// The list is saved before "--" is moved, so the stored order keeps its original position
		// while memory puts it first; for example, stored ["a","--"] becomes ["--","a"].
		AppPrefs.getInstance().setCityCodes(cityCodes);
		if (cityCodes.contains("--"))
		{
			cityCodes.remove("--");
			cityCodes.add(0, "--");
		}
	}
}
